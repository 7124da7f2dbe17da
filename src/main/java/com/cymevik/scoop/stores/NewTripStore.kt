/*
 * Holds the trip being booked in an observable, fills it in step by step, and writes it to the
 * database. createNewTrip must run first: it reserves a push key, waits for the current customer
 * and builds the Trip. The setters then change fields of that held trip in place, and do nothing
 * when no trip is held. save writes the trip under trips/customerId/tripKey and clears it only
 * after a successful write, while clearTrip clears it at once and tells the listener.
 */
package com.cymevik.scoop.stores

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.references.google.GoogleApis
import com.cymevik.scoop.services.PricingService
import com.cymevik.scoop.util.Observable

class NewTripStore(var newTrip: Observable<Trip?> = Observable()) {
    var listener: NewTripStoreListener? = null

    /**
     * Builds the path trips/<customerId>/<tripKey>. It returns null when there is no trip or
     * either key is missing, which makes save report failure.
     */
    private fun getReference(): DatabaseReference? {
        val newTrip = this.newTrip.value ?: return null

        val customerKey = newTrip.customerId
        val tripKey = newTrip.key

        if (customerKey == null || tripKey == null) {
            return null
        }

        return FirebaseDatabase.getInstance()
            .getReference("trips")
            .child(customerKey)
            .child(tripKey)
    }

    fun createNewTrip(
        pickup: Place,
        dropOff: Place,
        onComplete: (Boolean) -> Unit
    ) {
        // Returns false when no user is signed in. The uid itself is not used afterwards.
        FirebaseAuth.getInstance().currentUser?.uid
            ?:return onComplete(false)

        val tripPushReference = Database.getInstance().trips
            .tripsCustomerDatabaseReference?.push() ?: return onComplete(false)

        val tripPushId = tripPushReference.push().key!!

        // The Trip is built asynchronously, so onComplete(true) comes only once the customer value
        // arrives. Setters called before then act on whatever trip was already held, if any.
        Database.getInstance().customers.currentValue.waitForValue { observable ->
            if (observable.value == null) {
                return@waitForValue onComplete(false)
            }

            val customerId = observable.value?.key ?: return@waitForValue onComplete(false)

            newTrip.value = Trip(
                tripPushId,
                customerId,
                observable.value!!,
                StripeStore.instance.selectedPaymentMethod.value?.id,
                pickup,
                dropOff
            )

            onComplete(true)
        }
    }

    fun updatePickup(pickup: LatLng) {
        newTrip.value?.fromCoordinate = listOf(pickup.latitude, pickup.longitude)
    }

    fun setPaymentMethodId(id: String) {
        newTrip.value?.stripePaymentMethodId = id
    }

    fun setTypeAndEstimate(type: TripType, estimate: Double) {
        newTrip.value?.type = type
        newTrip.value?.estimate = estimate
    }

    fun setCouponAndUpdateEstimate(coupon: Coupon?) {
        // The coupon code is stored first, so it stays even when the estimate can't be recomputed
        // below.
        newTrip.value?.couponCode = coupon?.key

        // This is kinda hacky, but we don't care if we can't update the estimate with coupon
        // Either we haven't loaded the directions yet, or the trip type isn't set. Not the end of the world
        val tripType = newTrip.value?.type ?: run {
            Log.d(TAG, "Unable to calculate estimate with coupon, because trip type isn't present")
            return
        }

        // Uses the distance of the first leg of the first route. If the route, leg or distance is
        // missing, it returns early and the old estimate stays.
        val miles = GoogleApis.instance.directions.value?.routes?.getOrNull(0)?.legs?.getOrNull(0)?.distance?.miles ?: run {
            Log.d(TAG, "Unable to calculate estimate with coupon, because directions aren't present")
            return
        }

        // Only the second value of the pair returned by PricingService.estimate is kept as the
        // estimate.
        newTrip.value?.estimate = PricingService.estimate(miles, tripType, coupon).second
    }

    fun setPaymentIntentId(id: String) {
        newTrip.value?.stripePaymentIntentId = id
    }

    fun save(callback: (Boolean, Trip?) -> Unit) {
        val trip = newTrip.value
        val reference = if (trip != null) getReference() else null

        if (trip != null && reference != null) {
            // The trip is passed to the callback before the store is cleared. A failed write
            // keeps the trip.
            reference.setValue(trip.jsonValue) { error, _ ->
                callback(error == null, trip)
                if (error == null) newTrip.value = null
            }
        } else {
            // A missing trip or incomplete keys report false with a null trip, and the store is
            // left untouched.
            callback(false, null)
        }
    }

    /**
     * Unlike a successful save, clearing here also notifies the listener.
     */
    fun clearTrip() {
        newTrip.value = null
        listener?.onNewTripStoreClear()
    }

    companion object {
        /**
         * JvmField and getInstance give Java callers the same single shared store.
         */
        @JvmField
        val instance = NewTripStore()

        @JvmStatic
        fun getInstance(): NewTripStore {
            return instance
        }

        private val TAG = NewTripStore::class.java.simpleName
    }

    interface NewTripStoreListener {
        fun onNewTripStoreClear()
    }
}
