/*
 * Calls a remote checkout REST API through the RestTemplate that GenericRestTemplate supplies. The
 * four methods post a payment, list a customer's saved cards, fetch one payment and delete one
 * card. Each method builds its URL from one of three fixed base strings, sends a single request
 * and returns the mapped body. No state is kept between calls.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

import com.selnenix.core.util.CommonUtil;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CheckoutService extends GenericRestTemplate {
    private static final String paymentsUrl = "https://api.checkout-service.example/api/v1/checkout/payments";
    // CUSTOMERID and PAYMENTID are placeholders replaced per request
    private static final String instrumentsUrl = "https://api.checkout-service.example/api/v1/checkout/customers/CUSTOMERID/instruments";
    private static final String paymentInfoUrl = "https://api.checkout-service.example/api/v1/checkout/payments/PAYMENTID";

    public ResponseEntity<PaymentResponse> makePaymentRequest(PaymentRequest paymentRequest) throws Exception {
        System.out.println("//////////////////////////");

        return getRestTemplate().postForEntity(paymentsUrl, paymentRequest, PaymentResponse.class);
    }

    public List<CheckOutCard> findCards(Integer customerId, Integer paymentMethodID) throws Exception {
        // With customerId 42 and paymentMethodID 3 this gives
        // .../customers/42/instruments?paymentMethodID=3, and a null argument appears in the URL
        // as the text null.
        String getAllCardsUrl = instrumentsUrl.replace("CUSTOMERID", String.valueOf(customerId)) + "?paymentMethodID=" + paymentMethodID;
        // The JSON array maps to CheckOutCard[], and Arrays.asList wraps it in a fixed-size list,
        // so callers get UnsupportedOperationException if they add or remove cards.
        return Arrays.asList(getRestTemplate().getForObject(getAllCardsUrl, CheckOutCard[].class));
    }

    public Payment findPaymentByCheckOutPaymentId(String checkOutPaymentId, Integer paymentMethodID) throws Exception {
        String paymentUrl = paymentInfoUrl.replace("PAYMENTID", String.valueOf(checkOutPaymentId)) + "?paymentMethodID=" + paymentMethodID;

        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // fromHttpUrl parses the paymentMethodID query that is already in paymentUrl, and the URI
        // then passes through CommonUtil.getDecodeUrl before the GET maps the body to Payment.
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(paymentUrl).queryParams(params).build();
        return getRestTemplate().getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Payment.class);
    }

    public void deleteCardByID(Integer customerId, String cardID) throws Exception {
        // For card ID c1 of customer 42 this targets .../customers/42/instruments/c1, and the HTTP
        // DELETE returns nothing, so a failure shows up only as an exception.
        String deleteCardUrl = instrumentsUrl.replace("CUSTOMERID", String.valueOf(customerId)) + "/" + cardID;
        getRestTemplate().delete(CommonUtil.getDecodeUrl(UriComponentsBuilder.fromHttpUrl(deleteCardUrl).build().toUri()));
    }
}
