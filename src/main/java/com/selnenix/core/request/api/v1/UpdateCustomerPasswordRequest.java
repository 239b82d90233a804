/*
 * Password change input: customer id, current password and new password, each held as plain text.
 */
package com.selnenix.core.request.api.v1;

public class UpdateCustomerPasswordRequest {

    private Integer customerId;
    private String oldPassword;
    private String newPassword;

    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer customerId) { this.customerId = customerId; }
    public String getOldPassword() { return oldPassword; }
    public void setOldPassword(String oldPassword) { this.oldPassword = oldPassword; }
    public String getNewPassword() { return newPassword; }
    public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
}
