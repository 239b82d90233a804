/*
 * Sends a customer order to the remote discount-calculation endpoint and returns the order the
 * server sends back, after logging the outgoing JSON at debug level.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

import timber.log.Timber;

public class OrderDiscountRuleService extends GenericRestTemplate {

    public  CustomerOrder calculateDiscounts(Branch branch, CustomerOrder co) {

        Gson gson = new Gson();
        Timber.tag("ololo").d(gson.toJson(co));

        return getRestTemplate()
                .postForObject("https://api.shop.example/api/v2/discounts/calculate-order-discount", co, CustomerOrder.class);


    }

}
