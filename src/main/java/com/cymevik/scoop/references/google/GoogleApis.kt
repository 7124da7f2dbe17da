/*
 * Sits at the root of the maps request tree and holds the route for the current trip. While the
 * trip is created, accepted or started, a timer refreshes directions immediately and then every
 * minute. Each refresh picks the endpoints from the trip and the driver. It then stores the
 * response and a readable time-remaining text, and any other status clears the route.
 */
package com.cymevik.scoop.references.google

import android.text.format.DateUtils
import androidx.databinding.ObservableField
import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.models.googleapis.DirectionsResponse
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.stores.NewTripStore
import com.cymevik.scoop.util.Observable
import java.util.Timer
import java.util.TimerTask

/**
 * The base address can be replaced through the scoop.googleapis.url system property. Otherwise the
 * default host is used.
 */
class GoogleApis
    : HttpReference(System.getProperty("scoop.googleapis.url", "https://maps.googleapis.com"), null) {
    val maps by lazy {
        Maps(path = "maps",
                parent = this)
    }

    var directions = Observable<DirectionsResponse>()
    // Holds text such as "12 mins until pickup", built from the first leg's duration text and a
    // status suffix.
    var timeRemainingString = ObservableField<String>()

    private var directionsTimer = Timer()

    init {
        // Registered once, when the singleton is built. A notification that repeats the previous
        // status is ignored, so the timer is not restarted on every update.
        Database.instance.trips.currentStatus.observe { status ->
            if (status.value == status.previousValue)
                return@observe

            when (status.value) {
                TripStatus.CREATED ->
                    resetTimer()
                TripStatus.ACCEPTED ->
                    resetTimer()
                TripStatus.STARTED ->
                    resetTimer()
                else -> {
                    clearDirections()
                }
            }
        }
    }

    private fun resetTimer() {
        // A cancelled java.util.Timer cannot be scheduled again. The old timer is therefore
        // cancelled to stop its task and thread, and a fresh one takes its place.
        directionsTimer.cancel()

        directionsTimer = Timer()
        // Runs at once, then every minute, on the timer's own thread.
        directionsTimer.scheduleAtFixedRate(object: TimerTask() {
            override fun run() {
                // Each tick first waits for the current driver to have a value, because accepted
                // and started trips route from the driver's coordinates.
                Database.instance.drivers.currentValue.waitForValue {
                    refreshDirections()
                }
            }
        }, 0, DateUtils.MINUTE_IN_MILLIS)
    }

    @JvmOverloads
    fun refreshDirections(callback: ((DirectionsResponse?, Exception?) -> Unit)? = null) {
        // The stored current trip takes precedence over the trip being drafted. If neither exists,
        // the callback gets a "No trip" error, and each early return yields Unit whether or not a
        // callback was given.
        val trip =
                Database.instance.trips.currentValue.value
                    ?: NewTripStore.instance.newTrip.value
                    ?: return callback?.invoke(null, Exception("No trip")) ?: Unit

        val from: LatLng
        val waypoints: Array<LatLng>?
        val to: LatLng

        when (trip.status) {
            // A trip that is not yet accepted is routed straight from pickup to drop-off, with no
            // driver position involved.
            TripStatus.CREATED -> {
                from = trip.fromLatLng
                        ?: return callback?.invoke(null, Exception("No pickup lat lng")) ?: Unit
                waypoints = null
                to = trip.toLatLng
                        ?: return callback?.invoke(null, Exception("No drop off lat lng")) ?: Unit
            }
            TripStatus.ACCEPTED -> {
                // Route from the driver through the pickup point to the drop-off
                from = Database.instance.drivers.currentValue.value
                        ?.coordinateLatLng
                        ?: return callback?.invoke(null, Exception("No driver coordinates")) ?: Unit
                waypoints = trip.fromLatLng?.let { arrayOf(it) }
                        ?: return callback?.invoke(null, Exception("No pickup coordinates")) ?: Unit
                to = trip.toLatLng
                        ?: return callback?.invoke(null, Exception("No drop-off coordinates")) ?: Unit
            }
            TripStatus.STARTED -> {
                // Once started, the route runs from the driver's position to the drop-off.
                from = Database.instance.drivers.currentValue.value
                        ?.coordinateLatLng
                        ?: return callback?.invoke(null, Exception("No driver coordinates")) ?: Unit
                waypoints = null
                to = trip.toLatLng
                        ?: return callback?.invoke(null, Exception("No drop-off coordinates")) ?: Unit
            }
            else -> return callback?.invoke(null, Exception("Strange trip status")) ?: Unit
        }

        maps.api.directions.json.get(from, waypoints, to) { response, error ->
            if (response == null) {
                callback?.invoke(null, error)
                return@get
            }

            directions.value = response

            // Only the first leg is used. For ACCEPTED that leg runs from the driver to the
            // pickup, which matches "until pickup", and for STARTED the single leg runs from the
            // driver to the drop-off.
            val timeRemainingDescription = response.routes?.firstOrNull()?.legs?.firstOrNull()?.duration?.text
            // For CREATED the suffix is empty, so the text is just the duration followed by a
            // space.
            val suffixDescriptionString = when (trip.status) {
                TripStatus.ACCEPTED -> "until pickup"
                TripStatus.STARTED -> "until drop-off"
                else -> ""
            }

            timeRemainingString.set("$timeRemainingDescription $suffixDescriptionString")

            callback?.invoke(response, null)
        }
    }

    fun clearDirections() {
        directions.value = null
    }

    companion object {
        @JvmStatic
        val instance = GoogleApis()
    }
}
