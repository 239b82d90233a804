/*
 * Mutable holder for one authentication: its id and status, the amount and currency, the local
 * customer, order and payment method ids, and a card id or payment token with a device
 * fingerprinting id and a merchant URL. Values flow in and out only through plain getters and
 * setters, and no field is checked or derived from another.
 */
package com.selnenix.core.paymentgateway.paysafe.model;

public class Authentication {

    private String id;
    private String status;
    /**
     * Text rather than a number, unlike Authorization's BigDecimal, so this class does no
     * arithmetic or rounding on it; it stays exactly as set.
     */
    private String amount;
    private String currency;
    /**
     * These three ids are boxed Integers and read as null until set, whereas id and transID below
     * are texts.
     */
    private Integer paymentMethodID;
    private Integer customerID;
    private Integer customerOrderID;
    private String transID;
    private String cardID;
    /**
     * Either this token or cardID may identify the card; both are independent fields, and nothing
     * here requires either one to be set.
     */
    private String paymentToken;
    private String deviceFingerPrintingId;
    private String merchantUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public Integer getPaymentMethodID() { return paymentMethodID; }
    public void setPaymentMethodID(Integer paymentMethodID) { this.paymentMethodID = paymentMethodID; }
    public Integer getCustomerID() { return customerID; }
    public void setCustomerID(Integer customerID) { this.customerID = customerID; }
    public Integer getCustomerOrderID() { return customerOrderID; }
    public void setCustomerOrderID(Integer customerOrderID) { this.customerOrderID = customerOrderID; }
    public String getTransID() { return transID; }
    public void setTransID(String transID) { this.transID = transID; }
    public String getCardID() { return cardID; }
    public void setCardID(String cardID) { this.cardID = cardID; }
    public String getPaymentToken() { return paymentToken; }
    public void setPaymentToken(String paymentToken) { this.paymentToken = paymentToken; }
    public String getDeviceFingerPrintingId() { return deviceFingerPrintingId; }
    public void setDeviceFingerPrintingId(String deviceFingerPrintingId) { this.deviceFingerPrintingId = deviceFingerPrintingId; }
    public String getMerchantUrl() { return merchantUrl; }
    public void setMerchantUrl(String merchantUrl) { this.merchantUrl = merchantUrl; }
}
