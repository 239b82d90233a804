/*
 * Calls the shop backend's Stripe endpoints to find, list, create and delete payment methods,
 * create payment and setup intents, and find, create and update customers. Each method builds a
 * backend URL, usually adding paymentMethodID as a query parameter, and sends it through the
 * RestTemplate returned by the inherited getRestTemplate(). The class keeps no state of its own.
 */
package com.selnenix.core.paymentgateway.stripe.service;

import com.selnenix.core.paymentgateway.stripe.model.Customer;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.paymentgateway.stripe.model.PaymentMethod;
import com.selnenix.core.paymentgateway.stripe.model.SetupIntent;
import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class StripeService extends GenericRestTemplate {

	public PaymentMethod findPaymentMethod(String stripeID, Integer paymentMethodID) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/paymentmethods/");
		URL.append(stripeID);
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		// Added even when null: String.valueOf on a null Integer gives "null", so the query
		// becomes paymentMethodID=null. findPaymentMethods and deleteStripePaymentMethod omit null
		// ids instead.
		parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		return getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PaymentMethod.class);
	}

	/**
	 * Posts the given PaymentMethod under the customer's paymentmethods collection and returns the
	 * stored version from the response.
	 */
	public PaymentMethod createPaymentMethod(String stripeCustomerID, PaymentMethod pm) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/customers/");
		URL.append(stripeCustomerID);
		URL.append("/paymentmethods");
		return getRestTemplate().postForObject(URL.toString(), pm, PaymentMethod.class);
	}

	/**
	 * Both query parameters are optional. With method 2 and limit 5 the URL ends
	 * /paymentmethods?paymentMethodID=2&limit=5, and with both null it has no query string.
	 */
	public List<PaymentMethod> findPaymentMethods(String stripeCustomerID, Integer paymentMethodID, Integer limit) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/customers/");
		URL.append(stripeCustomerID);
		URL.append("/paymentmethods");
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		if (paymentMethodID != null) {
			parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		}
		if (limit != null) {
			parameters.add("limit", String.valueOf(limit));
		}
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		PaymentMethod[] paymentMethods = getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PaymentMethod[].class);
		// The fixed-size list rejects add and remove. A body-less response yields null here, and
		// Arrays.asList then throws NullPointerException.
		return Arrays.asList(paymentMethods);
	}

	public void deleteStripePaymentMethod(String stripePaymentMethodID, Integer paymentMethodID) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/paymentmethods/");
		URL.append(stripePaymentMethodID);
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		if (paymentMethodID != null) {
			parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		}
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		getRestTemplate().delete(CommonUtil.getDecodeUrl(uriComponents.toUri()));
	}

	/**
	 * Returns the whole ResponseEntity, so callers can read the status code and headers as well as
	 * the PaymentIntent.
	 */
	public ResponseEntity<PaymentIntent> createPaymentIntent(PaymentIntent paymentIntent) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/paymentintents");

		// The JSON is only printed to standard output; the request body is serialized separately
		// by the RestTemplate.
		Gson gson = new Gson();
		String json = gson.toJson(paymentIntent);
		System.out.println("//////////////////////////");
		System.out.println(json);

		return getRestTemplate().postForEntity(URL.toString(), paymentIntent, PaymentIntent.class);
	}

	/**
	 * The posted SetupIntent carries only paymentMethodID. Every other field stays at its default.
	 */
	public ResponseEntity<SetupIntent> createSetupIntent(Integer paymentMethodID) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/setupintents");
		SetupIntent setupIntent = new SetupIntent();
		setupIntent.setPaymentMethodID(paymentMethodID);
		return getRestTemplate().postForEntity(URL.toString(), setupIntent, SetupIntent.class);
	}

	public Customer findCustomer(String stripeCustomerID, Integer paymentMethodID) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/customers/");
		URL.append(stripeCustomerID);
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		// As in findPaymentMethod, a null id is sent as the text "null".
		parameters.add("paymentMethodID", String.valueOf(paymentMethodID));
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(URL.toString()).queryParams(parameters).build();
		return getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Customer.class);
	}

	public Customer createCustomer(Customer customer) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/customers");
		return getRestTemplate().postForObject(URL.toString(), customer, Customer.class);
	}

	/**
	 * Uses exchange with PUT because RestTemplate.put returns nothing, and the updated Customer is
	 * needed. It goes to the same collection URL as createCustomer, so the customer is identified
	 * only by the body.
	 */
	public Customer updateCustomer(Customer customer) throws Exception {
		StringBuilder URL = new StringBuilder("https://prod-api.shop-backend.example/api/v2/stripe/customers");
		HttpEntity<Customer> request = new HttpEntity<>(customer);
		ResponseEntity<Customer> responseEntity = getRestTemplate().exchange(URL.toString(), HttpMethod.PUT, request, Customer.class);
		return responseEntity.getBody();
	}

}
