/*
 * Links a local integer customer id to the payment provider's text customer id, with its own
 * integer row id.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class StripeUser {

    private Integer id;
    private Integer customerID;
    private String stripeCustomerID;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCustomerID() { return customerID; }
    public void setCustomerID(Integer customerID) { this.customerID = customerID; }
    public String getStripeCustomerID() { return stripeCustomerID; }
    public void setStripeCustomerID(String stripeCustomerID) { this.stripeCustomerID = stripeCustomerID; }
}
