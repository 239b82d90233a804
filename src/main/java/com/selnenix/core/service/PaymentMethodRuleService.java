/*
 * Asks the remote payment-method-rules endpoint to apply a surcharge to an order for a chosen
 * payment method, and returns the order the server sends back.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.ChargeSurchargeDTO;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.util.GenericRestTemplate;

public class PaymentMethodRuleService extends GenericRestTemplate {

    public CustomerOrder chargeSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {

        // The order and the payment method travel together in one DTO, which becomes the POST
        // body.
        ChargeSurchargeDTO model = new ChargeSurchargeDTO();
        model.setCustomerOrder(customerOrder);
        model.setPaymentMethod(paymentMethod);

        return getRestTemplate()
                .postForObject("https://api.shop.example/api/v2/paymentmethodrules/charge-surcharge",
                        model, CustomerOrder.class);
    }

}
