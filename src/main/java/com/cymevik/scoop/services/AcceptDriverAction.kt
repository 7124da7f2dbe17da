/*
 * Marks a customer's trip as accepted by one driver in a single Realtime Database update, which
 * also records the trip on the driver and flags the driver's invite as accepted. The caller builds
 * the action with the ids and driver data, then calls perform, which reports null or an exception.
 */
package com.cymevik.scoop.services

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.cymevik.scoop.models.scoopm.TripDriver
import com.cymevik.scoop.models.scoopm.TripStatus

class AcceptDriverAction(
    private val tripId: String,
    private val customerId: String,
    private val driverId: String,
    private val tripDriver: TripDriver
) {
    fun perform(onComplete: (e: Exception?) -> Unit) {
        val data = HashMap<String, Any>()
        data["/trips/$customerId/$tripId/status"] = TripStatus.ACCEPTED.rawValue
        // The server fills in its own time when it writes this, not the device clock.
        data["/trips/$customerId/$tripId/confirmedAt"] = ServerValue.TIMESTAMP
        data["/trips/$customerId/$tripId/driverId"] = driverId
        data["/trips/$customerId/$tripId/driver"] = tripDriver

        data["/drivers/$driverId/currentTrip/currentTripId"] = tripId
        data["/drivers/$driverId/currentTrip/currentCustomerId"] = customerId

        data["/drivers-available/$driverId/invites/$tripId/isAccepted"] = true

        // A multi-path updateChildren applies every path together or none of them, so the trip,
        // the driver and the invite cannot disagree. A database error reaches onComplete as an
        // exception.
        FirebaseDatabase.getInstance().reference.updateChildren(data){ error, _ ->
            onComplete(error?.toException())
        }
    }
}
