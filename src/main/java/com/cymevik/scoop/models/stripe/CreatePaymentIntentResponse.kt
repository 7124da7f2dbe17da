/*
 * Holds a created payment intent's id, client secret and status string.
 */
package com.cymevik.scoop.models.stripe

class CreatePaymentIntentResponse(
    val id: String,
    val client_secret: String,
    val status: String,
) {}
