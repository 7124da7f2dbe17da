/*
 * Writes individual fields of a customer node. Two setters go through the base class update
 * helper. The other two call updateChildren on the query's underlying ref directly, so they can
 * log the outcome and pass the caller an Exception converted from the DatabaseError. Each write
 * names only its own key, so other customer fields are left as they are.
 */
package com.cymevik.scoop.references.database

import android.util.Log
import com.google.firebase.database.DatabaseError
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class Customer(path: String, parent: RealtimeDatabaseReference) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.scoopm.Customer>(path, parent) {

  fun safeSetStripeCustomerId(id: String, onComplete: ((DatabaseError?) -> Unit)? = null) {
    // onComplete receives the raw DatabaseError, unlike the last two setters, which convert it to
    // an Exception.
    update(hashMapOf("stripeCustomerId" to id), onComplete)
  }

  fun setLastTripType(type: TripType) {
    // Stores the enum's rawValue rather than the enum itself and offers no completion callback.
    update(hashMapOf("lastTripType" to type.rawValue))
  }

  fun setLastStripePaymentMethodId(id: String, onComplete: ((Exception?) -> Unit)? = null) {
    Log.d(tag, "Saving last payment method id $id...")
    // Success is logged only when error is null, because apply returns the non-null error and
    // skips the elvis branch; onComplete then receives null.
    getQuery().ref.updateChildren(hashMapOf("lastStripePaymentMethodId" to id)) { error, _ ->
      error?.apply { Log.e(tag, "Error saving last payment method id", toException()) } ?: Log.d(tag, "Saved last payment method id $id")
      onComplete?.invoke(error?.toException())
    }
  }

  fun setCurrentRide(currentRide: String, onComplete: ((Exception?) -> Unit)? = null) {
    Log.d(tag, "Setting current ride to $currentRide...")
    getQuery().ref.updateChildren(hashMapOf("currentRide" to currentRide)) { error, _ ->
      error?.apply { Log.e(tag, "Error setting current ride", toException()) } ?: Log.d(tag, "Set current ride to $currentRide")
      onComplete?.invoke(error?.toException())
    }
  }

}
