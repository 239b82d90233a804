/*
 * Posts a customer order to the remote promo-code discount endpoint and returns the server's
 * version of the order.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.GenericRestTemplate;
import com.google.gson.Gson;

public class PromoCodeDiscountRuleService extends GenericRestTemplate {

    public CustomerOrder calculatePromoCodeDiscounts(Branch branch, CustomerOrder co) {

        Gson gson = new Gson();
        // The order is serialized with Gson here only so it can be printed to standard output
        // before the request.
        String jInput = gson.toJson(co);
        System.out.println(jInput);

        return getRestTemplate()
                .postForObject("https://api.shop.example/api/v2/discounts/calculate-promocode-discount", co, CustomerOrder.class);
    }

}
