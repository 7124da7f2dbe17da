/*
 * Lists the payment intent cancellation reasons, each with its lowercase wire string.
 */
package com.cymevik.scoop.models.backend

enum class PaymentIntentCancellationReason(val rawValue: String) {
    DUPLICATE("duplicate"),
    FRAUDULENT("fraudulent"),
    REQUESTED_BY_CUSTOMER("requested_by_customer"),
    ABANDONED("abandoned")
}
