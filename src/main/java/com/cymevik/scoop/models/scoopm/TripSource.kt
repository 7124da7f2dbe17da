/*
 * Where a trip was created, stored as its raw string; Trip's constructor sets ANDROID.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

enum class TripSource(override val rawValue: String) : RealtimeDatabaseEnum {
    ANDROID    ("ANDROID"),
    DISPATCH_API("DISPATCH_API"),
    IOS("IOS"),
    OLO("OLO");
}
