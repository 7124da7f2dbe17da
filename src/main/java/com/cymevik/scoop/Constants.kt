package com.cymevik.scoop

object Constants {
    /**
     * The api_mode the backend's Stripe endpoints are called in, the same mode ApiClient adds.
     */
    const val stripeApiMode = "LIVE"
}
