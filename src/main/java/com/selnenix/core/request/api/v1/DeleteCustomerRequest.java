/*
 * Deletion input: the customer id and a password text.
 */
package com.selnenix.core.request.api.v1;

public class DeleteCustomerRequest {

    private Integer customerId;
    private String password;

    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
