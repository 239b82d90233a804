/*
 * Charge request data: a BigDecimal amount with a currency text, plus the integer ids of the
 * customer order and the payment method it belongs to.
 */
package com.selnenix.core.paymentgateway.paypal.model;

import java.math.BigDecimal;

public class Charge {

    /**
     * BigDecimal keeps decimal amounts exact, for example 12.10 stays 12.10 with no binary
     * rounding.
     */
    private BigDecimal amount;
    private String currency;
    private Integer customerOrderId;
    private Integer paymentMethodId;

    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public Integer getCustomerOrderId() { return customerOrderId; }
    public void setCustomerOrderId(Integer customerOrderId) { this.customerOrderId = customerOrderId; }
    public Integer getPaymentMethodId() { return paymentMethodId; }
    public void setPaymentMethodId(Integer paymentMethodId) { this.paymentMethodId = paymentMethodId; }
}
