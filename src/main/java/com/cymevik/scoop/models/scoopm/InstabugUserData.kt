/*
 * Holds a user id; toString serializes the object to JSON with Gson.
 */
package com.cymevik.scoop.models.scoopm

import com.google.gson.Gson

class InstabugUserData constructor(val uid: String) {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
