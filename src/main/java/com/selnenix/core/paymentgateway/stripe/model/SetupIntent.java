/*
 * Setup intent record: a text id, the local payment method id, a status text and a client secret,
 * each held as given.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class SetupIntent {

    private String id;
    private Integer paymentMethodID;
    private String status;
    private String clientSecret;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Integer getPaymentMethodID() { return paymentMethodID; }
    public void setPaymentMethodID(Integer paymentMethodID) { this.paymentMethodID = paymentMethodID; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
}
