/*
 * Payment method record holding its id, type and owning customer, all as text.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class PaymentMethod {

    private String id;
    private String type;
    /**
     * The customer's text id, not a local integer id.
     */
    private String customer;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
}
