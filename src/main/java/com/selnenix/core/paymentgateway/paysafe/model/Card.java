/*
 * Card reference: an id, a payment token, the last digits and a card type, all held as text so
 * digits keep their leading zeros.
 */
package com.selnenix.core.paymentgateway.paysafe.model;

public class Card {

    private String id;
    private String paymentToken;
    private String lastDigits;
    private String cardType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPaymentToken() { return paymentToken; }
    public void setPaymentToken(String paymentToken) { this.paymentToken = paymentToken; }
    public String getLastDigits() { return lastDigits; }
    public void setLastDigits(String lastDigits) { this.lastDigits = lastDigits; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
}
