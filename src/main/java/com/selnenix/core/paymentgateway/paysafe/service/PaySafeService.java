/*
 * Sends card-payment requests to the shop backend's Paysafe endpoints and 3-D Secure
 * authentication requests straight to Paysafe's threedsecure v2 API. Each public method builds its
 * request object or URL from its parameters and sends it through the single RestTemplate field.
 * That field is set only by setRestTemplate, so that setter must be called before any request
 * method. The three 3-D Secure methods also add a Basic Authorization header built by
 * getEncodedCredentials3DS from the caller's API key and password. The backend calls send no extra
 * headers.
 */
package com.selnenix.core.paymentgateway.paysafe.service;

import android.util.Base64;

import com.selnenix.core.paymentgateway.paysafe.model.Authentication;
import com.selnenix.core.paymentgateway.paysafe.model.AuthenticationIdResponse;
import com.selnenix.core.paymentgateway.paysafe.model.AuthenticationResponse;
import com.selnenix.core.paymentgateway.paysafe.model.Authorization;
import com.selnenix.core.paymentgateway.paysafe.model.Card;
import com.selnenix.core.paymentgateway.paysafe.request.AuthenticationRequest;
import com.selnenix.core.util.CommonUtil;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PaySafeService {

	/**
	 * Left null until setRestTemplate runs; every request method dereferences it, so an early call
	 * throws NullPointerException.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Posts an Authorization to the backend auths endpoint and returns the Authorization parsed
	 * from the response. paymentToken is concatenated into the path as given, with no encoding.
	 * Only this variant sets the billing postcode and country.
	 */
	public Authorization auths(String paymentToken, BigDecimal amount, Integer customerID, String customerIp, Integer customerOrderID, Integer paymentMethodID, boolean saveCard, String transID, String postCode, String country) throws Exception {
		String URL = "https://prod-api.shop-backend.example/api/v2/paysafe/cardpayments/"+paymentToken+"/auths";
		Authorization auth = new Authorization();
		auth.setAmount(amount);
		auth.setCustomerID(customerID);
		auth.setCustomerIp(customerIp);
		auth.setCustomerOrderID(customerOrderID);
		auth.setPaymentMethodID(paymentMethodID);
		auth.setSaveCard(saveCard);
		auth.setTransID(transID);
		auth.setBillingPostcode(postCode);
		auth.setBillingCountry(country);

		// The JSON here only goes to standard output; the request body itself is written by the
		// RestTemplate's message converters from the same object.
		Gson gson = new Gson();                                   
		String json = gson.toJson(auth);
		System.out.println("//////////////////////////");
		System.out.println(json);

		return restTemplate.postForObject(URL, auth, Authorization.class);
	}
	/**
	 * Same endpoint as auths, but it marks the card for reuse and sends the card's security code
	 * instead of billing details.
	 */
	public Authorization authsReuseCard(String paymentToken, BigDecimal amount, Integer customerID, String customerIp, Integer customerOrderID, Integer paymentMethodID, boolean saveCard, String transID, String securityCode) throws Exception {
		String URL = "https://prod-api.shop-backend.example/api/v2/paysafe/cardpayments/"+paymentToken+"/auths";
		Authorization auth = new Authorization();
		auth.setAmount(amount);
		auth.setCustomerID(customerID);
		auth.setCustomerIp(customerIp);
		auth.setCustomerOrderID(customerOrderID);
		auth.setPaymentMethodID(paymentMethodID);
		auth.setSaveCard(saveCard);
		auth.setTransID(transID);
		auth.setReuseCard(true);
		auth.setSecurityCode(securityCode);
		return restTemplate.postForObject(URL, auth, Authorization.class);
	}

	/**
	 * Posts a backend authentication request that carries the payment token in the body rather
	 * than the path.
	 */
	public Authentication authentication(String paymentToken, BigDecimal amount, Integer customerID, Integer customerOrderID, Integer paymentMethodID, String transID, String cardID, String deviceFingerPrintingId, String currency) throws Exception {
		String URL = "https://prod-api.shop-backend.example/api/v2/paysafe/cardpayments/authenticate";
		Authentication auth = new Authentication();
		// BigDecimal.toString can use exponent form (a value built from "1E+3" prints as "1E+3"),
		// and a null amount throws NullPointerException before any request is sent.
		auth.setAmount(amount.toString());
		auth.setPaymentMethodID(paymentMethodID);
		auth.setCustomerID(customerID);
		auth.setCustomerOrderID(customerOrderID);
		auth.setTransID(transID);
		auth.setCardID(cardID);
		auth.setDeviceFingerPrintingId(deviceFingerPrintingId);
		auth.setCurrency(currency);
		auth.setMerchantUrl("");
		auth.setPaymentToken(paymentToken);

		return restTemplate.postForObject(URL, auth, Authentication.class);
	}
	
	/**
	 * The two ids appear both in the path and as query parameters. For customer 7 and method 3 the
	 * URL is .../customers/7/paymentmethods/3/cards?paymentMethodID=3&customerID=7.
	 * LinkedMultiValueMap keeps that insertion order.
	 */
	public List<Card> findCards(Integer customerID, Integer paymentMethodID) throws Exception{
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/paysafe/cardpayments");
		URL.append("/customers/");
		URL.append(customerID);
		URL.append("/paymentmethods/");
		URL.append(paymentMethodID);
		URL.append("/cards");
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		// A null id is left out of the query, but StringBuilder has already written it into the
		// path as the text "null".
		if (paymentMethodID != null) {
			parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		}
		if (customerID != null) {
			parameters.add("customerID", String.valueOf(customerID));
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		Card[] cards = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Card[].class);
		// The list from Arrays.asList is fixed-size, so add or remove on it throws
		// UnsupportedOperationException. A response with no body makes getForObject return null,
		// and Arrays.asList then throws NullPointerException.
		return Arrays.asList(cards);
	}
	
	/**
	 * Builds the URL the same way as findCards, adds cardID as the last path segment and query
	 * parameter, and sends a DELETE. Nothing comes back, so failures show up only as exceptions
	 * from the RestTemplate.
	 */
	public void deleteCardByID(Integer customerID, Integer paymentMethodID, String cardID) throws Exception{
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/paysafe/cardpayments/");
		URL.append("customers/");
		URL.append(customerID);
		URL.append("/paymentmethods/");
		URL.append(paymentMethodID);
		URL.append("/cards/");
		URL.append(cardID);
		
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		if (paymentMethodID != null) {
			parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		}
		if (customerID != null) {
			parameters.add("customerID", String.valueOf(customerID));
		}
		if (cardID != null) {
			parameters.add("cardID", cardID);
		}
		
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		restTemplate.delete(CommonUtil.getDecodeUrl(uriComponents.toUri()));
	}
	
	/**
	 * Starts a 3-D Secure authentication at Paysafe for a raw card number and expiry. It posts to
	 * the merchant account's authentications collection with Basic credentials and returns the
	 * parsed AuthenticationResponse.
	 */
	public AuthenticationResponse getChallengePayload(String apiKey, String apiPassword, String merchant_account, String amount,
	                                                  String currency, String deviceFingerprintingId,
	                                                  String cardNumber, int expiryMonth, int expiryYear) throws Exception {

		String url = "https://api.test.paysafe.com/threedsecure/v2/accounts/" + merchant_account + "/authentications";

		AuthenticationRequest.Card card = new AuthenticationRequest.Card(cardNumber, new AuthenticationRequest.CardExpiry(expiryMonth, expiryYear));
		AuthenticationRequest authRequest = new AuthenticationRequest(amount, currency, card, deviceFingerprintingId);

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", "Basic " + getEncodedCredentials3DS(apiKey, apiPassword));
		HttpEntity<AuthenticationRequest> entity = new HttpEntity<>(authRequest, headers);
		return restTemplate.postForObject(url, entity, AuthenticationResponse.class);
	}
	/**
	 * Same call as getChallengePayload, but the card is identified by a payment token instead of a
	 * number and expiry.
	 */
	public AuthenticationResponse getChallengePayloadByPaymentToken(String apiKey, String apiPassword, String merchant_account, String amount,
			String currency, String deviceFingerprintingId,
			String paymentToken) throws Exception {
		
		String url = "https://api.test.paysafe.com/threedsecure/v2/accounts/" + merchant_account + "/authentications";
		
		AuthenticationRequest.Card card = new AuthenticationRequest.Card(paymentToken);
		AuthenticationRequest authRequest = new AuthenticationRequest(amount, currency, card, deviceFingerprintingId);
		
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", "Basic " + getEncodedCredentials3DS(apiKey, apiPassword));
		HttpEntity<AuthenticationRequest> entity = new HttpEntity<>(authRequest, headers);
		return restTemplate.postForObject(url, entity, AuthenticationResponse.class);
	}
	
	/**
	 * Reads back one 3-D Secure authentication by id. exchange is used because getForObject cannot
	 * attach the Authorization header. The entity carries headers only, and the returned body may
	 * be null if the response has none.
	 */
	public AuthenticationIdResponse authenticationsLookup(String apiKey, String apiPassword, String merchant_account, String authentication_id) throws Exception {
		String url = "https://api.test.paysafe.com/threedsecure/v2/accounts/" + merchant_account + "/authentications/" + authentication_id;

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", "Basic " + getEncodedCredentials3DS(apiKey, apiPassword));
		HttpEntity<AuthenticationRequest> entity = new HttpEntity<>(headers);
		ResponseEntity<AuthenticationIdResponse> response = restTemplate.exchange(url, HttpMethod.GET, entity, AuthenticationIdResponse.class);
		return response.getBody();
	}

	// Basic auth value "apiKey:apiPassword" for the 3DS API
	private String getEncodedCredentials3DS(String apiKey, String apiPassword) {
		// For key "k" and password "p" the joined text is "k:p", which encodes to "azpw".
		String merchantCredentials = apiKey + ":" + apiPassword;
		// getBytes uses the platform default charset. NO_WRAP keeps the Base64 output on one line,
		// which a header value needs.
		return Base64.encodeToString(merchantCredentials.getBytes(), Base64.NO_WRAP);
	}
}
