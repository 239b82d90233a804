/*
 * Customer record with text id, email and name, plus a local integer payment method id that ties
 * it to a stored payment method.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class Customer {

    private String id;
    private String email;
    private String name;
    private Integer paymentMethodID;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getPaymentMethodID() { return paymentMethodID; }
    public void setPaymentMethodID(Integer paymentMethodID) { this.paymentMethodID = paymentMethodID; }
}
