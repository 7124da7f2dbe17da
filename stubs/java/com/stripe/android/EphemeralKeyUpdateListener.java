// Stand-in for Stripe's EphemeralKeyUpdateListener: takes the customer's ephemeral key (the
// backend's JSON answer) or the reason there is none.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String stripeResponseJson);
    void onKeyUpdateFailure(int responseCode, String message);
}
