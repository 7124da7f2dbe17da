/*
 * Picks the area whose center is nearest the current location.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel

class Controls(val values: ArrayList<Control>) : RealtimeDatabaseModel() {
  // Null when the current location is unknown
  fun getClosest(): Control? {
    try {
      // Also null for an empty list; any distance exception yields null.
      return values.minByOrNull { element ->
        element.distanceFromMyLocation()
      }
    } catch (error: Exception) {
      return null
    }
  }
}
