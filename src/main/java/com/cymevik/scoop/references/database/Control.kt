/*
 * Decides whether a ride can be requested, using the Controls value fetched through get and the
 * trip being built in NewTripStore.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.models.scoopm.Controls
import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.stores.NewTripStore

class Control(path: String, parent: RealtimeDatabaseReference) : ObservableRealtimeDatabaseReference<Controls>(path, parent) {

  // Open only if the closest control allows rides and contains both ends of the new trip
  fun check(onComplete: (isOpen: Boolean, control: com.cymevik.scoop.models.scoopm.Control?) -> Unit) {
    get(Controls::class.java) { response, _ ->
      val control = response?.getClosest() ?: return@get onComplete(false, null)
      // A missing trip end fails the check but still reports the closest control, whereas a null
      // response or no closest control reports null.
      val fromLatLng = NewTripStore.getInstance().newTrip.value?.fromLatLng ?: return@get onComplete(false, control)
      val toLatLng = NewTripStore.getInstance().newTrip.value?.toLatLng ?: return@get onComplete(false, control)

      // For example, a pickup inside the area with a drop-off outside yields false, as does any
      // control whose canRequestRides is false.
      onComplete(control.canRequestRides && control.contains(fromLatLng) && control.contains(toLatLng), control)
    }
  }

}
