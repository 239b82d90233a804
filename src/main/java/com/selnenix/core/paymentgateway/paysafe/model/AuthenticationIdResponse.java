/*
 * Holds the id, status and 3-D result texts returned for an authentication looked up by id.
 */
package com.selnenix.core.paymentgateway.paysafe.model;

public class AuthenticationIdResponse {

    private String id;
    private String status;
    private String threeDResult;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getThreeDResult() { return threeDResult; }
    public void setThreeDResult(String threeDResult) { this.threeDResult = threeDResult; }
}
