// Stand-in for Stripe's StripeError: the details of a failed Stripe call (none are given here).
package com.stripe.android;

public final class StripeError {
}
