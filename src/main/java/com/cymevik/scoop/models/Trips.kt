/*
 * Holds trips keyed by id; get returns null when the id is absent.
 */
package com.cymevik.scoop.models

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel
import com.cymevik.scoop.models.scoopm.Trip

class Trips(val values: Map<String, Trip>) : RealtimeDatabaseModel() {
  fun get(id: String): Trip? {
    return values.get(id);
  }
}
