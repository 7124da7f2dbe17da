package com.cymevik.scoop.jobs

import android.view.View
import com.cymevik.scoop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: the driver cancels, or no driver takes the trip in time: the rider is told, the intent cancelled, the trip cleared. */
class DriverCancelsTest : RideFixtures() {

    private fun assertCleared() {
        waitUntil("trip cleared") { (read("customers/$uid") as Map<*, *>)["currentRide"] == null && sheet() == null }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.whereToButton).visibility)
        assertTrue(map().markers.isEmpty() && map().polylines.isEmpty())
    }

    @Test fun driverCancelsTheAcceptedRide() {
        acceptedTrip()
        val intent = trip()["stripePaymentIntentId"] as String
        write("trips/$uid/$key/status", "CANCELED-BY-DRIVER")
        waitUntil("alert") { alert().contains("The driver canceled the ride") }
        assertCleared()
        assertTrue(intentCanceled(intent))
    }

    @Test fun tripTimesOutWithoutADriver() {
        placedTrip()
        val intent = trip()["stripePaymentIntentId"] as String
        write("trips/$uid/$key/status", "TRIP-TIMED-OUT")
        waitUntil("alert") { alert().contains("All drivers are busy") }
        assertCleared()
        assertTrue(intentCanceled(intent))
    }
}
