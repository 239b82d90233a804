/*
 * Mutable holder for one authorization: id and status, a BigDecimal amount, the local payment
 * method, customer and order ids, the customer's IP, a transaction id, two card-reuse flags and
 * billing check values. Nothing here validates or derives a field; callers fill it through setters
 * and read it back through getters.
 */
package com.selnenix.core.paymentgateway.paysafe.model;

import java.math.BigDecimal;

public class Authorization {

    private String id;
    private String status;
    /**
     * BigDecimal keeps the exact decimal amount, unlike the text amount in Authentication.
     */
    private BigDecimal amount;
    private Integer paymentMethodID;
    private Integer customerID;
    private String customerIp;
    private Integer customerOrderID;
    private String transID;
    /**
     * Primitive booleans, so these two flags default to false and can never be null, unlike the
     * boxed Integer ids. Their getters are named isSaveCard and isReuseCard.
     */
    private boolean saveCard;
    private boolean reuseCard;
    /**
     * Plain text held in memory until replaced; nothing in this class clears it after use.
     */
    private String securityCode;
    /**
     * Postcode and country are free text; no format is checked.
     */
    private String billingPostcode;
    private String billingCountry;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public Integer getPaymentMethodID() { return paymentMethodID; }
    public void setPaymentMethodID(Integer paymentMethodID) { this.paymentMethodID = paymentMethodID; }
    public Integer getCustomerID() { return customerID; }
    public void setCustomerID(Integer customerID) { this.customerID = customerID; }
    public String getCustomerIp() { return customerIp; }
    public void setCustomerIp(String customerIp) { this.customerIp = customerIp; }
    public Integer getCustomerOrderID() { return customerOrderID; }
    public void setCustomerOrderID(Integer customerOrderID) { this.customerOrderID = customerOrderID; }
    public String getTransID() { return transID; }
    public void setTransID(String transID) { this.transID = transID; }
    public boolean isSaveCard() { return saveCard; }
    public void setSaveCard(boolean saveCard) { this.saveCard = saveCard; }
    public boolean isReuseCard() { return reuseCard; }
    public void setReuseCard(boolean reuseCard) { this.reuseCard = reuseCard; }
    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String securityCode) { this.securityCode = securityCode; }
    public String getBillingPostcode() { return billingPostcode; }
    public void setBillingPostcode(String billingPostcode) { this.billingPostcode = billingPostcode; }
    public String getBillingCountry() { return billingCountry; }
    public void setBillingCountry(String billingCountry) { this.billingCountry = billingCountry; }
}
