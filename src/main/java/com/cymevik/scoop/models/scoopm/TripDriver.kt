package com.cymevik.scoop.models.scoopm

import java.io.Serializable

/**
 * The driver as a trip keeps them once they accept it.
 */
class TripDriver(
    var firstName: String? = null,
    var lastName : String? = null,
    var phone    : String? = null
) : Serializable {
    constructor(driver: Driver) : this(driver.firstName, driver.lastName, driver.phone)
}
