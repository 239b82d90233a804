/*
 * Fetches order discount rules from the remote API and returns them as a list. The rules can be
 * filtered by any mix of order type, branch, active flag and archive flag.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class OrderDiscountRuleService {

    private RestTemplate restTemplate;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Collection<OrderDiscountRule> findOrderDiscountRules(String orderType,
                                                                Integer branchID,
                                                                Integer active,
                                                                Integer archive) {

        StringBuilder sb = new StringBuilder("https://api.shop.example/api/v1/orderdiscountrules");

        // Only non-null filters become query parameters, and LinkedMultiValueMap keeps insertion
        // order. For example, branchID=5 and active=1 with the rest null yields
        // ?branchID=5&active=1, and all nulls send no query string.
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        if (branchID != null) {
            parameters.add("branchID", String.valueOf(branchID));
        }

        if (orderType != null) {
            // The order type goes out under the lowercase key ordertype.
            parameters.add("ordertype", orderType);
        }

        if (active != null) {
            parameters.add("active", String.valueOf(active));
        }

        if (archive != null) {
            parameters.add("archive", String.valueOf(archive));
        }


        UriComponents uriComponents = UriComponentsBuilder
                .fromHttpUrl(sb.toString()).queryParams(parameters)
                .build();

        // The built URI is passed through CommonUtil.getDecodeUrl before the GET instead of being
        // sent directly.
        OrderDiscountRule[] orderDiscountRules = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
                OrderDiscountRule[].class);
        // The returned list is a fixed-size view over the response array.
        return Arrays.asList(orderDiscountRules);

    }
}
