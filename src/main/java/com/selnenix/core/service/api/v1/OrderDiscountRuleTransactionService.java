/*
 * Reads and creates order discount rule transactions through the remote API. Lookups filter by
 * rule ID and customer ID, both optional, and return a list. Creation wraps the transaction in a
 * request object, posts it and returns the server's copy. A RestTemplate must be injected before
 * either call.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.request.api.v1.CreateOrderDiscountRuleTransactionRequest;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class OrderDiscountRuleTransactionService {

    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Collection<OrderDiscountRuleTransaction> findOrderDiscountRuleTransactions(Integer orderDiscountRuleID,
                                                                                      Integer customerID)
            throws Exception {

        StringBuilder sb = new StringBuilder("https://api.shop.example/api/v1/orderdiscountruletransactions");

        // Filters are added only when non-null, rule ID first. For rule 7 and customer 42 the
        // query is ?orderDiscountRuleID=7&customerID=42; with both null no query string is sent.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        if (orderDiscountRuleID != null) {
            parameters.add("orderDiscountRuleID", String.valueOf(orderDiscountRuleID));
        }

        if (customerID != null) {
            parameters.add("customerID", String.valueOf(customerID));
        }

        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl(sb.toString()).queryParams(parameters)
                .build();

        // As in the other searches, the URI goes through CommonUtil.getDecodeUrl before the GET,
        // and the result is a fixed-size list over the response array.
        OrderDiscountRuleTransaction[] orderDiscountRuleTransactions = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
                OrderDiscountRuleTransaction[].class);
        return Arrays.asList(orderDiscountRuleTransactions);

    }

    public OrderDiscountRuleTransaction createOrderDiscountRuleTransaction(OrderDiscountRuleTransaction odrt)
            throws Exception {

        // The transaction is sent inside a CreateOrderDiscountRuleTransactionRequest envelope
        // rather than as the bare object.
        CreateOrderDiscountRuleTransactionRequest request = new CreateOrderDiscountRuleTransactionRequest();
        request.setOrderDiscountRuleTransaction(odrt);

        String requestURL = "https://api.shop.example/api/v1/orderdiscountruletransactions";
        return restTemplate.postForObject(requestURL, request, OrderDiscountRuleTransaction.class);

    }
}
