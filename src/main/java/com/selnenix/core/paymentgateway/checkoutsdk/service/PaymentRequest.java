/*
 * Carries the fields of a new payment that CheckoutService.makePaymentRequest posts as the request
 * body. These cover payment method, customer and order ids, the card source (type, token, saved
 * instrument id, CVV), amount, reference, success and failure URLs, payer IP and option flags. It
 * is a mutable bean with one getter and one setter per field and no other logic. Every field is a
 * reference type, so each stays null until set.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

import java.math.BigInteger;

public class PaymentRequest {

    private Integer paymentMethodId;
    private Integer customerId;
    private Integer customerOrderId;
    private String sourceType;
    private String sourceToken;
    private String checkOutInstrumentId;
    /**
     * Kept as text, so leading zeros survive.
     */
    private String sourceCVV;
    /**
     * BigInteger has no upper bound, unlike the Long in Payment, so an amount above
     * 9223372036854775807 fits here but can't be copied into Payment.amount intact.
     */
    private BigInteger amount;
    private String reference;
    private String successURL;
    private String failureURL;
    private String paymentIP;
    /**
     * These flags are Boolean wrappers, so a flag left unset stays null and stays distinct from
     * false.
     */
    private Boolean saveInstrument;
    private Boolean reUseCard;
    private Boolean threeDSEnabled;
    private Boolean attemptN3D;
    private Boolean riskEnabled;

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

    public BigInteger getAmount() {
        return amount;
    }

    /**
     * Stores the value as given, with no range check, so zero or a negative amount is accepted
     * here.
     */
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
     * Returns the wrapper, which may be null, while Payment's matching getter returns a primitive
     * boolean.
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
}
