/*
 * Stripe reference with a lazy payment-intents child. Its query parameters always carry api_mode
 * from Constants.stripeApiMode.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.Constants
import com.cymevik.scoop.references.platform.HttpReference

class Stripe(path: String?, parent: HttpReference?) : HttpReference(path, parent) {
  val paymentIntents by lazy { PaymentIntents("payment-intents", this) }

  override fun getQueryParameters(): HashMap<String, String> {
    return hashMapOf("api_mode" to Constants.stripeApiMode)
  }
}
