/*
 * Each instance is fixed at construction: all fields are private, and no setter or getter exists.
 * A card is built either from a number and a CardExpiry or from a token, and the request wraps it
 * together with an amount text, a currency and a device fingerprinting id.
 */
package com.selnenix.core.paymentgateway.paysafe.request;

/**
 * Body of a 3-D Secure authentication request: the card by number and expiry, or by payment token.
 */
public class AuthenticationRequest {

    private String amount;
    private String currency;
    private Card card;
    private String deviceFingerprintingId;

    public AuthenticationRequest(String amount, String currency, Card card, String deviceFingerprintingId) {
        this.amount = amount;
        this.currency = currency;
        this.card = card;
        this.deviceFingerprintingId = deviceFingerprintingId;
    }

    public static class Card {
        private String cardNum;
        private CardExpiry cardExpiry;
        private String paymentToken;

        /**
         * Number form: paymentToken stays null.
         */
        public Card(String cardNum, CardExpiry cardExpiry) {
            this.cardNum = cardNum;
            this.cardExpiry = cardExpiry;
        }

        /**
         * Token form: cardNum and cardExpiry stay null, so at most one form is filled per Card.
         */
        public Card(String paymentToken) {
            this.paymentToken = paymentToken;
        }
    }

    public static class CardExpiry {
        /**
         * Primitive ints, so they hold exactly what the constructor was given; no range is
         * checked, and a month of 13 is stored as is.
         */
        private int month;
        private int year;

        public CardExpiry(int month, int year) {
            this.month = month;
            this.year = year;
        }
    }
}
