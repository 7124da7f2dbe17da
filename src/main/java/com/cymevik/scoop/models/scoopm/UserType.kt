/*
 * Two user roles, each stored by a raw string equal to its constant name.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

enum class UserType(override var rawValue: String) : RealtimeDatabaseEnum {
    DRIVER      ("DRIVER"),
    CUSTOMER    ("CUSTOMER");
}
