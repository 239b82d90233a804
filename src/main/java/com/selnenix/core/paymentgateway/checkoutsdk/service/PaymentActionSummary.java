/*
 * Three texts from a payment action: its type, a response code and a response summary. The code is
 * a String, so it is never parsed as a number here.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

public class PaymentActionSummary {

    private String type;
    private String responseCode;
    private String responseSummary;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseSummary() { return responseSummary; }
    public void setResponseSummary(String responseSummary) { this.responseSummary = responseSummary; }
}
