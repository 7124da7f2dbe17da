/*
 * Holds the customer identifier returned when a customer is created.
 */
package com.cymevik.scoop.models.stripe

class CreateCustomerResponse(
    val customerId: String,
) {}
