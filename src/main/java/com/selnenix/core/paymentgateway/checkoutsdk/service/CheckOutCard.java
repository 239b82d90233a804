/*
 * Card record that pairs a local integer id with an instrument id text, a scheme text and the
 * card's last four digits.
 */
package com.selnenix.core.paymentgateway.checkoutsdk.service;

public class CheckOutCard {

    private Integer id;
    private String checkoutInstrumentId;
    private String scheme;
    /**
     * Kept as text, so leading zeros survive, for example "0042".
     */
    private String last4;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getCheckoutInstrumentId() { return checkoutInstrumentId; }
    public void setCheckoutInstrumentId(String checkoutInstrumentId) { this.checkoutInstrumentId = checkoutInstrumentId; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public String getLast4() { return last4; }
    public void setLast4(String last4) { this.last4 = last4; }
}
