/*
 * Tests Database.controls.check, which reports whether a new trip may be requested and names the
 * control that decides it. Before each call the rider's location is set in LocationStore and the
 * trip's two ends in NewTripStore. A wide Raleigh control is written next to the Charlotte one at
 * control/charlotte. The expected results show that the control closest to the rider is chosen,
 * and that a trip is allowed only when that control is open and holds both ends.
 */
package com.cymevik.scoop.references.database

import android.location.Location
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.stores.LocationStore
import com.cymevik.scoop.stores.NewTripStore
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test

/** Control.check: the service area the closest control gives, for the new trip's two ends. */
class ControlTest : AppTest() {
    private val uptown = listOf(35.2277, -80.8425)
    private val southEnd = listOf(35.2096, -80.8593)
    private val raleigh = listOf(35.7796, -78.6382)

    /**
     * A null point clears the location; otherwise index 0 is the latitude and index 1 the
     * longitude.
     */
    private fun riderAt(point: List<Double>?) {
        LocationStore.instance.location.value = point?.let { Location("gps").apply { latitude = it[0]; longitude = it[1] } }
    }

    /**
     * check answers through a callback, so the result is polled with waitUntil; a null control
     * gives a null name.
     */
    private fun check(from: List<Double>, to: List<Double>): Pair<Boolean, String?> {
        NewTripStore.instance.newTrip.value = Trip(fromCoordinate = from, toCoordinate = to)
        var result: Pair<Boolean, String?>? = null
        Database.instance.controls.check { open, control -> result = open to control?.name }
        waitUntil("check") { result != null }
        return result!!
    }

    @Test fun theClosestControlMustBeOpenAndHoldBothEnds() {
        // A wide open area around Raleigh also covers Charlotte, but Charlotte's is closer
        FirebaseDatabase.getInstance().getReference("control/raleigh").setValue(mapOf("name" to "Raleigh", "canRequestRides" to true,
            "centerCoordinate" to raleigh, "radius" to 300000, "title" to "t", "message" to "m", "imageUrl" to "https://images.example/r.png"))
        riderAt(uptown)
        assertEquals(true to "Charlotte", check(uptown, southEnd))
        // Charlotte is closest to the rider, so a drop-off at Raleigh is refused even though the
        // wide Raleigh area holds both ends.
        assertEquals(false to "Charlotte", check(uptown, raleigh))
        assertEquals(false to "Charlotte", check(raleigh, uptown))
        // An empty toCoordinate counts as outside the area and refuses the trip.
        assertEquals(false to "Charlotte", check(uptown, emptyList()))
        riderAt(raleigh)
        // With the rider at Raleigh, its control is the closest, and its 300 km radius holds both
        // Charlotte and Raleigh.
        assertEquals(true to "Raleigh", check(uptown, raleigh))
        // No closest control without the rider's location
        riderAt(null)
        assertEquals(false to null, check(uptown, southEnd))
        // A closed area refuses trips inside it
        riderAt(uptown)
        // Closing Charlotte refuses the same trip the first check allowed, with nothing else
        // changed.
        FirebaseDatabase.getInstance().getReference("control/charlotte/canRequestRides").setValue(false)
        assertEquals(false to "Charlotte", check(uptown, southEnd))
    }
}
