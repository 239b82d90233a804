/*
 * Maps the body of the reply to CheckoutService.makePaymentRequest, which RestTemplate returns
 * inside a ResponseEntity. It repeats every PaymentRequest field with the same type. It adds the
 * result fields: payment id, checkout-side customer id, action id, approval, status, auth code,
 * response code and summary, and a redirect URL. It is a mutable bean with no logic, and every
 * field is a reference type, so any field not set stays null.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

import java.math.BigInteger;

public class PaymentResponse {
    private Integer paymentMethodId;
    private Integer customerId;
    private Integer customerOrderId;
    private String sourceType;
    private String sourceToken;
    private String checkOutInstrumentId;
    /**
     * A String, as in PaymentRequest and Payment, so a value like "012" keeps its leading zero.
     */
    private String sourceCVV;
    /**
     * A reply amount of 10000000000000000000 fits in this BigInteger but exceeds Long.MAX_VALUE,
     * 9223372036854775807, so it can't move into Payment.amount unchanged.
     */
    private BigInteger amount;
    private String reference;
    private String successURL;
    private String failureURL;
    private String paymentIP;
    /**
     * These flags are Boolean here but primitive in Payment, so passing a null from a reply into
     * Payment.setSaveInstrument or setReUseCard throws NullPointerException on unboxing.
     */
    private Boolean saveInstrument;
    private Boolean reUseCard;
    private Boolean threeDSEnabled;
    private Boolean attemptN3D;
    private Boolean riskEnabled;
    /**
     * The result fields start here. Payment uses the same names but also holds metaData,
     * apiResponseInfo, the threeDS outcome fields, riskFlagged, eci and action summaries, which
     * this class lacks, so a Payment copied from a response leaves those null.
     */
    private String id;
    private String checkOutCustomerId;
    private String actionId;
    /**
     * Null when not set. Boolean.TRUE.equals(getApproved()) treats null as not approved without
     * risking an unboxing NullPointerException.
     */
    private Boolean approved;
    private String status;
    private String authCode;
    /**
     * Kept as a String, so a code such as "05" keeps its leading zero.
     */
    private String responseCode;
    private String responseSummary;
    private String redirectURL;

    public Integer getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(Integer paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public Integer getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(Integer customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceToken() {
        return sourceToken;
    }

    public void setSourceToken(String sourceToken) {
        this.sourceToken = sourceToken;
    }

    public String getCheckOutInstrumentId() {
        return checkOutInstrumentId;
    }

    public void setCheckOutInstrumentId(String checkOutInstrumentId) {
        this.checkOutInstrumentId = checkOutInstrumentId;
    }

    public String getSourceCVV() {
        return sourceCVV;
    }

    public void setSourceCVV(String sourceCVV) {
        this.sourceCVV = sourceCVV;
    }

    /**
     * Returns the stored BigInteger, and because BigInteger is immutable, callers can't change the
     * amount through the returned value.
     */
    public BigInteger getAmount() {
        return amount;
    }

    public void setAmount(BigInteger amount) {
        this.amount = amount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Boolean getThreeDSEnabled() {
        return threeDSEnabled;
    }

    public void setThreeDSEnabled(Boolean threeDSEnabled) {
        this.threeDSEnabled = threeDSEnabled;
    }

    public Boolean getAttemptN3D() {
        return attemptN3D;
    }

    public void setAttemptN3D(Boolean attemptN3D) {
        this.attemptN3D = attemptN3D;
    }

    public Boolean getRiskEnabled() {
        return riskEnabled;
    }

    public void setRiskEnabled(Boolean riskEnabled) {
        this.riskEnabled = riskEnabled;
    }

    public String getSuccessURL() {
        return successURL;
    }

    public void setSuccessURL(String successURL) {
        this.successURL = successURL;
    }

    public String getFailureURL() {
        return failureURL;
    }

    public void setFailureURL(String failureURL) {
        this.failureURL = failureURL;
    }

    public String getPaymentIP() {
        return paymentIP;
    }

    public void setPaymentIP(String paymentIP) {
        this.paymentIP = paymentIP;
    }

    /**
     * Returns the wrapper, which may be null, so callers must check it before unboxing.
     */
    public Boolean getReUseCard() {
        return reUseCard;
    }

    public void setReUseCard(Boolean reUseCard) {
        this.reUseCard = reUseCard;
    }

    public Boolean getSaveInstrument() {
        return saveInstrument;
    }

    public void setSaveInstrument(Boolean saveInstrument) {
        this.saveInstrument = saveInstrument;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCheckOutCustomerId() {
        return checkOutCustomerId;
    }

    public void setCheckOutCustomerId(String checkOutCustomerId) {
        this.checkOutCustomerId = checkOutCustomerId;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseSummary() {
        return responseSummary;
    }

    public void setResponseSummary(String responseSummary) {
        this.responseSummary = responseSummary;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }
}
