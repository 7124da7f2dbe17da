/*
 * Follows the signed-in customer's current ride and mirrors that trip's data into observables. A
 * change in the customer's currentRide swaps currentReference to the matching child at
 * {customerKey}/{tripKey}. It detaches the old listener by tripHandle and attaches a new one. Each
 * snapshot that exists and deserializes updates currentValue, currentStatus and the data-binding
 * field together. A second observer reacts to terminal statuses by cancelling the payment intent
 * where it can, then clearing the active trip.
 */
package com.cymevik.scoop.references.database

import android.util.Log
import androidx.databinding.ObservableField
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.cymevik.scoop.models.backend.PaymentIntentCancellationReason
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.references.backend.Backend
import com.cymevik.scoop.references.backend.PaymentIntent
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.services.DataService
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.Observable

class Trips(
    path: String,
    parent: RealtimeDatabaseReference,
    // Holds the current trip
    // We have to lay this observation over the database ourselves
    // because our currentTrip query changes over time
    val currentReference: Observable<Trip> = Observable(),
    // Since Trip uses a ValueEventListener, currentValue only fires
    // when a value exists. To watch trip deletion,
    // trips/{customerKey} has to be watched separately
    val currentValue: Observable<com.cymevik.scoop.models.scoopm.Trip> = Observable(),
    val currentStatus: Observable<TripStatus> = Observable(),
    val currentAndroidBindable: ObservableField<com.cymevik.scoop.models.scoopm.Trip> = ObservableField(),
    var tripHandle: Int? = null
) : RealtimeDatabaseReference(path, parent) {
    /**
     * Null when nobody is signed in; otherwise the child of this reference keyed by the user's
     * uid.
     */
    val currentTripsCustomer: TripsCustomer?
        get() {
            val user = FirebaseAuth.getInstance().currentUser ?: return null
            return child(user.uid, TripsCustomer::class.java)
        }

    /**
     * Built straight from the Firebase root at trips/{uid}, independent of this reference's own
     * path.
     */
    val tripsCustomerDatabaseReference: DatabaseReference?
        get()  {
            val user = FirebaseAuth.getInstance().currentUser ?: return null
            return FirebaseDatabase.getInstance().getReference("trips").child(user.uid)
        }

    init {
        Database.instance.customers.currentValue.observe { customer ->
            if (customer.value?.currentRide == customer.previousValue?.currentRide) return@observe
            val customerKey = customer.value?.key
            val tripKey = customer.value?.currentRide

            if (customerKey != null && tripKey != null) {
                // Detaches the previous trip's listener first; otherwise the old trip could keep
                // writing into currentValue after the ride changed.
                tripHandle?.let {
                    currentReference.value?.removeObserver(it)
                }
                // Either child lookup may yield null, and then tripHandle below also ends up null.
                currentReference.value = child(customerKey, TripsCustomer::class.java)?.child(tripKey, Trip::class.java)
                tripHandle = currentReference.value?.let { currentTrip ->
                    val listener = object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {
                            Log.e(currentTrip.tag, "Error observing " + currentTrip.getFullPath().joinToString("/"), error.toException())
                        }

                        override fun onDataChange(snapshot: DataSnapshot) {
                            Log.d(currentTrip.tag, "Observed " + currentTrip.getFullPath().joinToString("/") + "}")
                            // A missing snapshot leaves the last trip values in place rather than
                            // clearing them.
                            if (!snapshot.exists()) {
                                L.w(this, "Snapshot value doesn't exist")
                                return
                            }
                            try {
                                val value = currentTrip.deserialize(snapshot, com.cymevik.scoop.models.scoopm.Trip::class.java)
                                // A null result also keeps the previous values.
                                if (value != null) {
                                    Log.d(this@Trips.tag, "Setting trip " + value.key)
                                    // currentValue is set before currentStatus, so status
                                    // observers that read currentValue, like the one below, see
                                    // this trip's data.
                                    currentValue.value = value
                                    currentStatus.value = value.status
                                    currentAndroidBindable.set(value)
                                }
                            } catch (e: Exception) {
                                Log.e(currentTrip.tag, "Error reading " + currentTrip.getFullPath().joinToString("/"), e)
                            }
                        }
                    }
                    // Register the listener under a new handle so it can be removed later
                    val handle = currentTrip.nextHandle
                    // The handle number is the key under which the listener is stored. tripHandle
                    // keeps it for the removeObserver calls above.
                    currentTrip.nextHandle = currentTrip.nextHandle + 1
                    currentTrip.handles[handle] = listener
                    currentTrip.getQuery().addValueEventListener(listener)
                    handle
                }
            } else {
                // Runs when the customer has no key or no current ride. It detaches and resets all
                // four observables and the handle to null.
                tripHandle?.let {
                    currentReference.value?.removeObserver(it)
                }
                tripHandle = null
                currentReference.value = null
                currentValue.value = null
                currentStatus.value = null
                currentAndroidBindable.set(null)
            }
        }

        // The trip is cleared on every path. A driver cancellation or a time-out first cancels any
        // payment intent, then clears in the callback whatever the result.
        currentStatus.observe { status ->
            when (status?.value) {
                // Only these two statuses trigger clean-up; every other status, including null, is
                // ignored.
                TripStatus.TRIP_TIMED_OUT, TripStatus.CANCELED_BY_DRIVER -> {
                    val intentKey = currentValue.value?.stripePaymentIntentId
                    if (intentKey == null)
                        DataService.instance.customerClearCurrentActiveTrip()
                    else {
                        // If the intent reference or its cancel request is unavailable, the trip
                        // is cleared at once instead of waiting for a callback.
                        val intent = Backend.instance.api.stripe.paymentIntents.child(intentKey, PaymentIntent::class.java)
                        val cancel = intent?.cancel
                        if (cancel == null)
                            DataService.instance.customerClearCurrentActiveTrip()
                        else
                            cancel.request(PaymentIntentCancellationReason.ABANDONED) { _, _ ->
                                DataService.instance.customerClearCurrentActiveTrip()
                            }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * False when no trip is loaded, since null is not equal to 0.0; true only for an estimate of
     * exactly 0.0.
     */
    val estimateIsZero: Boolean
        get() = currentValue.value?.estimate == 0.0
}
