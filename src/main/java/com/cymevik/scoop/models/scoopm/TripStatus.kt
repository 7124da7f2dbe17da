/*
 * Trip lifecycle states. Raw strings use hyphens where the constant names use underscores, so
 * decode by rawValue, not by name.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

enum class TripStatus(override var rawValue: String) : RealtimeDatabaseEnum {
    TRIP_TIMED_OUT      ("TRIP-TIMED-OUT"),
    CREATED             ("CREATED"),
    ACCEPTED            ("ACCEPTED"),
    STARTED             ("STARTED"),
    CANCELED_BY_RIDER   ("CANCELED-BY-RIDER"),
    CANCELED_BY_DRIVER  ("CANCELED-BY-DRIVER"),
    COMPLETED           ("COMPLETED");

}
