// Stand-in for Stripe's PaymentConfiguration: nothing to configure here.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private PaymentConfiguration() {}

    public static void init(Context context, String key) { }
}
