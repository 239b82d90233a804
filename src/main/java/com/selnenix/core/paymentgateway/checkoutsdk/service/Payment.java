/*
 * Holds one payment record that joins the request-side fields (method, customer, order, card
 * source, amount, URLs, option flags) with result fields (ids, approval, status, codes, threeDS
 * outcome, risk flag, eci) and a collection of PaymentActionSummary items.
 * CheckoutService.findPaymentByCheckOutPaymentId fills one from a GET response. Each getter
 * returns its field as stored and each setter overwrites it, with no validation and no copying.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

import java.util.Collection;
import java.util.Map;

public class Payment {
    private Integer paymentMethodId;
    private Integer customerId;
    private Integer customerOrderId;
    private String sourceType;
    private String sourceToken;
    private String checkOutInstrumentId;
    private String sourceCVV;
    /**
     * Stored as Long, while PaymentRequest and PaymentResponse use BigInteger, so an amount copied
     * in must fit in 64 bits: 9223372036854775807 is the largest value this field holds, and
     * BigInteger.longValue keeps only the low 64 bits of anything above it.
     */
    private Long amount;
    private String reference;
    private String successURL;
    private String failureURL;
    private String paymentIP;
    /**
     * Here these two flags are primitive, while PaymentRequest and PaymentResponse use Boolean. A
     * new Payment starts with both false and neither can be null, so a flag that was never set
     * can't be told apart from false.
     */
    private boolean saveInstrument;
    private boolean reUseCard;
    /**
     * These Boolean flags start as null, which gives a third state, never set, beside true and
     * false.
     */
    private Boolean threeDSEnabled;
    private Boolean attemptN3D;
    private Boolean riskEnabled;
    private String id;
    private String checkOutCustomerId;
    private String actionId;
    /**
     * Null until set. Boolean.TRUE.equals(getApproved()) treats null as not approved, while plain
     * unboxing throws NullPointerException.
     */
    private Boolean approved;
    private String status;
    private String authCode;
    private String apiResponseInfo;
    private String responseCode;
    private String responseSummary;
    private String redirectURL;
    private Map<String, String> metaData;
    /**
     * Enrollment is kept as text, while the challenged and downgraded flags beside it are Boolean.
     */
    private String threeDSEnrolled;
    private Boolean threeDSChallenged;
    private Boolean threeDSDownGraded;
    private String threeDSAuthenticationResponse;
    private Boolean riskFlagged;
    private String eci;

    public String getThreeDSEnrolled() {
        return threeDSEnrolled;
    }

    public void setThreeDSEnrolled(String threeDSEnrolled) {
        this.threeDSEnrolled = threeDSEnrolled;
    }

    public Boolean getThreeDSChallenged() {
        return threeDSChallenged;
    }

    public void setThreeDSChallenged(Boolean threeDSChallenged) {
        this.threeDSChallenged = threeDSChallenged;
    }

    public Boolean getThreeDSDownGraded() {
        return threeDSDownGraded;
    }

    public void setThreeDSDownGraded(Boolean threeDSDownGraded) {
        this.threeDSDownGraded = threeDSDownGraded;
    }

    public String getThreeDSAuthenticationResponse() {
        return threeDSAuthenticationResponse;
    }

    public void setThreeDSAuthenticationResponse(String threeDSAuthenticationResponse) {
        this.threeDSAuthenticationResponse = threeDSAuthenticationResponse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getSourceCVV() {
        return sourceCVV;
    }

    public void setSourceCVV(String sourceCVV) {
        this.sourceCVV = sourceCVV;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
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

    /**
     * Returns the Boolean wrapper despite the is prefix, so the result may be null and an
     * unguarded if (isRiskEnabled()) throws NullPointerException.
     */
    public Boolean isRiskEnabled() {
        return riskEnabled;
    }

    public void setRiskEnabled(Boolean riskEnabled) {
        this.riskEnabled = riskEnabled;
    }

    public String getCheckOutCustomerId() {
        return checkOutCustomerId;
    }

    public void setCheckOutCustomerId(String checkOutCustomerId) {
        this.checkOutCustomerId = checkOutCustomerId;
    }

    public String getCheckOutInstrumentId() {
        return checkOutInstrumentId;
    }

    public void setCheckOutInstrumentId(String checkOutInstrumentId) {
        this.checkOutInstrumentId = checkOutInstrumentId;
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

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public String getPaymentIP() {
        return paymentIP;
    }

    public void setPaymentIP(String paymentIP) {
        this.paymentIP = paymentIP;
    }

    /**
     * The result is primitive, so false comes back when the flag was never set.
     */
    public boolean isReUseCard() {
        return reUseCard;
    }

    public void setReUseCard(boolean reUseCard) {
        this.reUseCard = reUseCard;
    }

    public boolean isSaveInstrument() {
        return saveInstrument;
    }

    public void setSaveInstrument(boolean saveInstrument) {
        this.saveInstrument = saveInstrument;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map show through
     * getMetaData.
     */
    public void setMetaData(Map<String, String> metaData) {
        this.metaData = metaData;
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

    public String getApiResponseInfo() {
        return apiResponseInfo;
    }

    public void setApiResponseInfo(String apiResponseInfo) {
        this.apiResponseInfo = apiResponseInfo;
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

    public Boolean getRiskFlagged() {
        return riskFlagged;
    }

    public void setRiskFlagged(Boolean riskFlagged) {
        this.riskFlagged = riskFlagged;
    }

    public String getEci() {
        return eci;
    }

    public void setEci(String eci) {
        this.eci = eci;
    }


    /**
     * Null until setPaymentActionSummaries is called. The setter keeps the caller's collection as
     * given, so its order and mutability are whatever the caller supplied.
     */
    private Collection<PaymentActionSummary> paymentActionSummaries;

    public Collection<PaymentActionSummary> getPaymentActionSummaries() {
        return paymentActionSummaries;
    }

    public void setPaymentActionSummaries(Collection<PaymentActionSummary> paymentActionSummaries) {
        this.paymentActionSummaries = paymentActionSummaries;
    }
}
