// Stand-in for Stripe's PaymentMethod: a saved card, with its brand, last four digits and expiry.
package com.stripe.android.model;

public final class PaymentMethod {
    public final String id;
    public final Type type;
    public final Card card;

    public PaymentMethod(String id, Type type, Card card) {
        this.id = id;
        this.type = type;
        this.card = card;
    }

    /**
     * Only Card here; Stripe's Type also lists SepaDebit, Ideal and others.
     */
    public enum Type { Card }

    public static final class Card {
        public final CardBrand brand;
        public final String last4;
        public final Integer expiryMonth, expiryYear;

        public Card(CardBrand brand, String last4, Integer expiryMonth, Integer expiryYear) {
            this.brand = brand;
            this.last4 = last4;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }
    }
}
