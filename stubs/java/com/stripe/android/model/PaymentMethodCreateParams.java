// Stand-in for Stripe's PaymentMethodCreateParams: the card a new payment method is made from.
package com.stripe.android.model;

public final class PaymentMethodCreateParams {
    private final Card card;

    private PaymentMethodCreateParams(Card card) { this.card = card; }

    public static PaymentMethodCreateParams create(Card card) { return new PaymentMethodCreateParams(card); }

    public Card getCard() { return card; }
}
