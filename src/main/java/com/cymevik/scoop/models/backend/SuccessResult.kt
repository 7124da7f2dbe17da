package com.cymevik.scoop.models.backend

/**
 * The backend's answer to a request that only succeeds or not, such as a payment-intent cancel.
 */
class SuccessResult(val success: Boolean)
