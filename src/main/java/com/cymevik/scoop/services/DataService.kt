/*
 * Runs the rider's remote operations. Phone verification and panic messages go through backend
 * HTTP references, while driver invitations, cancelling, clearing the current ride and rating read
 * and write the Realtime Database. Results reach callers through AsyncHandler callbacks.
 * setInvitedDrivers leaves a listener on the trip until it confirms an accepting driver, and
 * awaitedTripIds on the shared instance keeps that to one listener per trip.
 */
package com.cymevik.scoop.services

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.cymevik.scoop.models.backend.ScoopVerificationResult
import com.cymevik.scoop.models.scoopm.Coordinate
import com.cymevik.scoop.models.scoopm.Driver
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripDriver
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.models.twilio.TwilioMessageResponse
import com.cymevik.scoop.references.Refs
import com.cymevik.scoop.references.backend.Backend
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.references.platform.RequestableHttpReference
import com.cymevik.scoop.stores.LocationStore
import com.cymevik.scoop.util.AsyncHandler
import com.cymevik.scoop.util.AsyncTaskResult
import com.cymevik.scoop.util.FirebaseUtil
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.LocationFactory
import com.cymevik.scoop.util.onMain

/**
 * The rider's calls that go through the database and the backend. Every handler runs on the main
 * thread.
 */
class DataService {
    companion object {
        // Drivers further than ten miles from the pickup are not invited
        private const val NEARBY_METERS = 16093.4

        @JvmStatic
        val instance = DataService()
    }

    /**
     * These are lazy, so Backend.instance.api is read on first use rather than when DataService is
     * created; send and check are built on verification.
     */
    private val verification by lazy { HttpReference("verification", Backend.instance.api) }
    private val sendCode by lazy { RequestableHttpReference("send", verification, ScoopVerificationResult::class.java) }
    private val checkCode by lazy { RequestableHttpReference("check", verification, ScoopVerificationResult::class.java) }
    private val panicMessages by lazy { RequestableHttpReference("panic-messages", Backend.instance.api, TwilioMessageResponse::class.java) }

    // Trips whose acceptance is already awaited, so each accepted driver is confirmed once
    private val awaitedTripIds = HashSet<String>()

    fun sendVerificationToPhone(phone: String, handler: AsyncHandler<ScoopVerificationResult?, Exception?>) =
        verify(sendCode, hashMapOf("phone" to phone), handler)

    fun verifyPhone(phone: String, code: String, handler: AsyncHandler<ScoopVerificationResult?, Exception?>) =
        verify(checkCode, hashMapOf("phone" to phone, "code" to code), handler)

    // The backend answers success false, with authyError set, when it refuses the number or code
    private fun verify(reference: RequestableHttpReference<ScoopVerificationResult>, form: HashMap<String, String>, handler: AsyncHandler<ScoopVerificationResult?, Exception?>) {
        reference.request("POST", null, null, form) { result, error ->
            when {
                // With no parsed answer, the handler still gets a result object, marked httpError
                // and carrying the error's message, so callers can read message in either case.
                result == null -> handler.onComplete(ScoopVerificationResult().apply { httpError = true; message = error?.message }, error)
                // A parsed refusal is passed on as the result, together with an error that carries
                // the backend's own message.
                !result.success -> handler.onComplete(result, Exception(result.message))
                else -> handler.onComplete(result, null)
            }
        }
    }

    /**
     * Invites the available drivers near the pickup that serve the trip's type, then confirms the
     * first of them who accepts.
     */
    fun setInvitedDrivers(trip: Trip, handler: AsyncHandler<List<String>?, Exception?>) {
        val customerId = trip.customerId
        val tripId = trip.key
        val pickup = trip.fromLatLng?.let { LocationFactory.create(it) }
        // All three values are needed to build invite paths and to measure distance; if any is
        // missing, the call ends with an error before the database is read.
        if (customerId == null || tripId == null || pickup == null)
            return onMain { handler.onComplete(null, Exception("Trip has no key, customer or pickup")) }

        // The reads are nested, so drivers is read only after the available drivers arrive; a
        // cancelled read of either ends the call through singleValue.
        singleValue(Refs.Root.AVAILABLE_DRIVERS.ref(), handler) { available ->
            singleValue(Refs.Root.DRIVERS.ref(), handler) { drivers ->
                val driverIds = available.children.map { it.key!! }.filter { id ->
                    val coordinate = FirebaseUtil.deserializeOrNull(available.child(id).child(Refs.Driver.COORDINATE.path), Coordinate::class.java)
                    val driver = FirebaseUtil.deserializeOrNull(drivers.child(id), Driver::class.java)
                    // A driver is kept only when their available-driver node has a coordinate
                    // within NEARBY_METERS of the pickup and their profile lists the trip's type;
                    // a missing coordinate, profile or types list drops them. For example, a
                    // driver 20 km away is dropped because 20000 exceeds 16093.4.
                    coordinate != null && coordinate.location.distanceTo(pickup) <= NEARBY_METERS && driver?.types?.contains(trip.type) == true
                }
                if (driverIds.isEmpty()) return@singleValue handler.onComplete(null, Exception("No drivers available"))

                // One multi-path map holds both sides of every invite, so a single updateChildren
                // writes them all at once, and the database applies that write atomically.
                val invites = HashMap<String, Any>()
                for (id in driverIds) {
                    // Each invited driver gets an entry keyed by the trip id, holding the trip and
                    // customer ids and an acceptance flag set to false; the trip in turn records
                    // that driver under its own invites.
                    invites["${Refs.Root.AVAILABLE_DRIVERS.path}/$id/${Refs.Driver.INVITES.path}/$tripId"] = hashMapOf(
                        Refs.Trip.TRIP_ID.path to tripId,
                        Refs.Trip.CUSTOMER_ID.path to customerId,
                        Refs.Trip.IS_ACCEPTED.path to false
                    )
                    invites["${Refs.Root.TRIPS.path}/$customerId/$tripId/${Refs.Trip.INVITES.path}/$id"] = true
                }
                FirebaseDatabase.getInstance().reference.updateChildren(invites) { error, _ ->
                    if (error != null) return@updateChildren handler.onComplete(null, error.toException())
                    // HashSet.add returns false for a trip that is already awaited, so re-inviting
                    // for the same trip rewrites the invites but starts no second listener.
                    if (awaitedTripIds.add(tripId)) awaitAcceptance(customerId, tripId)
                    handler.onComplete(driverIds, null)
                }
            }
        }
    }

    // Confirms the first driver in the trip's acceptedInvites while the trip still waits for one
    private fun awaitAcceptance(customerId: String, tripId: String) {
        val tripReference = Refs.Root.TRIPS.ref().child(customerId).child(tripId)
        // This listener is persistent: it fires with the current trip and then again on every
        // change, until it is removed.
        tripReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val trip = FirebaseUtil.deserializeOrNull(snapshot, Trip::class.java)
                // Once the trip can't be read or has left CREATED, no driver needs confirming, so
                // the listener is removed.
                if (trip?.status != TripStatus.CREATED) return tripReference.removeEventListener(this)
                // Changes that come before any acceptance return here and leave the listener in
                // place. When several drivers have accepted, the first key in the map's iteration
                // order wins, and removing the listener means later acceptances are ignored.
                val driverId = trip.acceptedInvites?.keys?.firstOrNull() ?: return
                tripReference.removeEventListener(this)

                Database.instance.drivers.child(driverId, com.cymevik.scoop.references.database.Driver::class.java)?.get(Driver::class.java) { driver, error ->
                    if (driver == null) return@get L.e(this, "Couldn't get accepting driver $driverId", error)
                    AcceptDriverAction(tripId, customerId, driverId, TripDriver(driver)).perform { e ->
                        e?.let { L.e(this, "Couldn't confirm driver $driverId", it) }
                    }
                }
            }

            // A cancelled listener, for example after a permission denial, means no driver is
            // confirmed for this trip.
            override fun onCancelled(error: DatabaseError) {
                L.e(this, "Stopped waiting for a driver to accept trip $tripId", error.toException())
            }
        })
    }

    /**
     * Works on the current trip reference; if there is none, the handler gets an error and nothing
     * is written.
     */
    fun customerCancelTrip(handler: AsyncHandler<Void?, Exception?>) {
        val trip = Database.instance.trips.currentReference.value
            ?: return onMain { handler.onComplete(null, Exception("No current trip")) }
        // ServerValue.TIMESTAMP is replaced by the database's own time, so the cancel time does
        // not depend on the device clock.
        trip.update(hashMapOf(
            Refs.Trip.STATUS.path to TripStatus.CANCELED_BY_RIDER.rawValue,
            Refs.Trip.CANCELED_AT.path to ServerValue.TIMESTAMP
        )) { error -> handler.onComplete(null, error?.toException()) }
    }

    fun customerClearCurrentActiveTrip() {
        // Does nothing when no current customer is loaded.
        Database.instance.customers.current.value?.update(hashMapOf(Refs.Customer.CURRENT_RIDE.path to null))
    }

    fun setRating(liked: Boolean) {
        val driverId = Database.instance.trips.currentValue.value?.driverId ?: return
        val count = Refs.Root.DRIVERS.ref().child(driverId).child((if (liked) Refs.Driver.THUMBS_UP else Refs.Driver.THUMBS_DOWN).path)
        count.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Reads the count once and writes it plus one, treating a missing or non-numeric
                // value as 0: 4 becomes 5, and an empty node becomes 1.
                count.setValue(((snapshot.value as? Number)?.toLong() ?: 0L) + 1)
            }

            override fun onCancelled(error: DatabaseError) {
                L.e(this, "Couldn't rate driver $driverId", error.toException())
            }
        })
    }

    /**
     * Sends each emergency contact the rider's position and trip. The handler gets one result per
     * contact, in the contacts' order, each response named after its contact.
     */
    fun sendPanicMessages(handler: AsyncHandler<ArrayList<AsyncTaskResult<TwilioMessageResponse>>?, Exception?>) {
        val customer = Database.instance.customers.currentValue.value
        val contacts = customer?.emergencyContacts.orEmpty()
        if (contacts.isEmpty()) return onMain { handler.onComplete(ArrayList(), null) }

        val trip = Database.instance.trips.currentValue.value
        val position = LocationStore.instance.location.value?.let { "${it.latitude},${it.longitude}" } ?: "unknown"
        // Missing names become empty strings, and the trip and driver parts are added only when
        // present; with no trip and no position the body ends "Position: unknown."
        val body = "Panic alert from ${customer?.firstName ?: ""} ${customer?.lastName ?: ""}. Position: $position." +
            (trip?.let { " Trip from ${it.fromAddress} to ${it.toAddress}" + (it.driver?.let { d -> " with driver ${d.firstName} ${d.lastName}" } ?: "") + "." } ?: "")
        // Slots are filled by index as the answers arrive in any order, and the handler is called
        // once a callback finds every slot filled.
        val results = arrayOfNulls<AsyncTaskResult<TwilioMessageResponse>>(contacts.size)

        contacts.forEachIndexed { index, contact ->
            panicMessages.request("POST", null, null, hashMapOf("to" to (contact.phone ?: ""), "body" to body)) { response, error ->
                // No answer from the backend is shown as a failed message
                val message = response ?: TwilioMessageResponse().apply { status = "500"; error_message = error?.message }
                message.name = contact.name
                results[index] = AsyncTaskResult(message, error)
                // Errors stay inside each result; the handler's own error argument is null even
                // when every message failed.
                if (results.all { it != null }) handler.onComplete(ArrayList(results.filterNotNull()), null)
            }
        }
    }

    /**
     * Turns a one-time read's cancellation into a handler error, so callers write only the success
     * path; T lets it serve handlers of any result type.
     */
    private fun <T> singleValue(reference: DatabaseReference, handler: AsyncHandler<T?, Exception?>, onValue: (DataSnapshot) -> Unit) {
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = onValue(snapshot)

            override fun onCancelled(error: DatabaseError) = handler.onComplete(null, error.toException())
        })
    }
}
