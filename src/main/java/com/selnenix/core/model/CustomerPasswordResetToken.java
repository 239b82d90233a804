/*
 * Holds one reset token tied to a customer id, a company id and an email, with its expiry kept as
 * text. Nothing here checks expiry or compares tokens; both are left to callers.
 */
package com.selnenix.core.model;

public class CustomerPasswordResetToken {

    private Integer id;
    private Integer customerId;
    private Integer companyId;
    private String email;
    private String token;
    /**
     * A String, not a date type, so any expiry check must parse it in a format this class does not
     * define.
     */
    private String expiryDate;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public Integer getCompanyId() { return companyId; }
    public void setCompanyId(Integer companyId) { this.companyId = companyId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
}
