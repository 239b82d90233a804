/*
 * Mutable holder for a payment intent: a text id, an amount with currency, the local payment
 * method and order ids, a status text and a client secret. Fields are set and read one by one,
 * with no checks between them.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class PaymentIntent {

    private String id;
    /**
     * Long, so only whole units can be held; a value such as 12.50 must be scaled to a whole
     * number before it is set.
     */
    private Long amount;
    private String currency;
    private Integer paymentMethodID;
    private Integer customerOrderID;
    private String status;
    /**
     * Stored as given and returned by its getter.
     */
    private String clientSecret;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Long getAmount() { return amount; }
    public void setAmount(Long amount) { this.amount = amount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public Integer getPaymentMethodID() { return paymentMethodID; }
    public void setPaymentMethodID(Integer paymentMethodID) { this.paymentMethodID = paymentMethodID; }
    public Integer getCustomerOrderID() { return customerOrderID; }
    public void setCustomerOrderID(Integer customerOrderID) { this.customerOrderID = customerOrderID; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
}
