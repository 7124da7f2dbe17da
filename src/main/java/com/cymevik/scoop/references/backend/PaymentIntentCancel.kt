/*
 * Cancels a payment intent by sending a PATCH that carries the chosen cancellation reason, and
 * parses a SuccessResult.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.models.backend.PaymentIntentCancellationReason
import com.cymevik.scoop.models.backend.SuccessResult
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.references.platform.RequestableHttpReference

class PaymentIntentCancel(path: String?, parent: HttpReference?, classOfModel: Class<SuccessResult>) :
  RequestableHttpReference<SuccessResult>(path, parent, classOfModel) {
  /**
   * JvmOverloads lets Java callers omit the callback. The reason is sent as its rawValue under
   * cancellation_reason.
   */
  @JvmOverloads
  fun request(
    reason: PaymentIntentCancellationReason,
    onComplete: ((SuccessResult?, Exception?) -> Unit)? = null
  ) =
    super.request("PATCH", null, null, hashMapOf("cancellation_reason" to reason.rawValue), onComplete)
}
