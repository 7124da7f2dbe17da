/*
 * Reference for one payment intent, exposing a lazily built cancel child that parses SuccessResult
 * responses.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.models.backend.SuccessResult
import com.cymevik.scoop.references.platform.HttpReference

class PaymentIntent(path: String?, parent: HttpReference?) : HttpReference(path, parent) {
  val cancel by lazy {
    PaymentIntentCancel(
      "cancel",
      this,
      SuccessResult::class.java
    )
  }
}
