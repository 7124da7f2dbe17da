// Stand-in for Stripe's PaymentIntentResult: how a payment intent's confirmation ended.
package com.stripe.android;

public final class PaymentIntentResult extends StripeIntentResult {
    PaymentIntentResult(int outcome) { super(outcome); }
}
