/*
 * Lets a database enum expose the raw string it is stored as.
 */
package com.cymevik.scoop.models.firebase

interface RealtimeDatabaseEnum {
    val rawValue: String
}
