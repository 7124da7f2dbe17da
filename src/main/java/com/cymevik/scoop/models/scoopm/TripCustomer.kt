/*
 * Serializable snapshot of a rider's name and two phone numbers; the second constructor copies
 * them from a Customer.
 */
package com.cymevik.scoop.models.scoopm

import java.io.Serializable

/**
 * The rider as a trip keeps them.
 */
class TripCustomer(
    var firstName: String? = null,
    var lastName : String? = null,
    var phone    : String? = null,
    var cellphone: String? = null
) : Serializable {
    constructor(customer: Customer) : this(customer.firstName, customer.lastName, customer.phone, customer.cellphone)
}
