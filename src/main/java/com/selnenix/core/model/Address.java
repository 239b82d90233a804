/*
 * Plain mutable record of one postal address tied to a customer by id; every field is a nullable
 * wrapper or String, and setters store values with no validation or trimming.
 */
package com.selnenix.core.model;

public class Address {

    private Integer id;
    /**
     * Holds only the customer's numeric id, not a Customer reference, so nothing here checks that
     * such a customer exists.
     */
    private Integer customerId;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String postCode;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getAddressLine1() { return addressLine1; }
    public void setAddressLine1(String addressLine1) { this.addressLine1 = addressLine1; }
    public String getAddressLine2() { return addressLine2; }
    public void setAddressLine2(String addressLine2) { this.addressLine2 = addressLine2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
}
