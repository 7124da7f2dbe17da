package com.cymevik.scoop.jobs

import android.view.View
import com.cymevik.scoop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: the driver cancels, or no driver takes the trip in time: the rider is told, the intent cancelled, the trip cleared. */
class DriverCancelsTest : RideFixtures() {

    /** The trip takes the status: the alert shows, the payment intent is cancelled, the trip cleared. */
    private fun assertEndsWith(status: String, alertText: String) {
        val intent = trip()["stripePaymentIntentId"] as String
        write("trips/$uid/$key/status", status)
        waitUntil("alert") { alert().contains(alertText) }
        waitUntil("trip cleared") { (read("customers/$uid") as Map<*, *>)["currentRide"] == null && sheet() == null }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.whereToButton).visibility)
        assertTrue(map().markers.isEmpty() && map().polylines.isEmpty())
        assertTrue(intentCanceled(intent))
    }

    @Test fun driverCancelsTheAcceptedRide() {
        acceptedTrip()
        assertEndsWith("CANCELED-BY-DRIVER", "The driver canceled the ride")
    }

    @Test fun tripTimesOutWithoutADriver() {
        placedTrip()
        assertEndsWith("TRIP-TIMED-OUT", "All drivers are busy")
    }
}
