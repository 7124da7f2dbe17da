/*
 * Requests the planned ride from the trip options sheet in three outcomes: paid with drivers
 * found, refused for payment or area, and free with no driver. A paid request saves the trip as
 * CREATED with a payment intent, sets it as the customer's currentRide, and writes an invite under
 * each matching available driver, after which the sheet is a MessageFragment. Refused requests
 * leave the trip options sheet up and write neither a trip nor a currentRide. The free ride is
 * still saved, then cleared once no driver is found, which resets home.
 */
package com.cymevik.scoop.jobs

import android.view.View
import com.cymevik.scoop.R
import com.cymevik.scoop.fragments.MessageFragment
import com.cymevik.scoop.fragments.TripOptionsFragment
import com.cymevik.scoop.stores.NewTripStore
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.Stripe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 9: requesting the planned ride: area check, payment, the saved trip, drivers invited. */
class RequestRideTest : RideFixtures() {

    @Test fun requestPaysSavesTheTripAndInvitesNearbyDrivers() {
        plannedTrip()
        // Without this, as the second test shows, confirming the payment fails.
        Stripe.paid = true
        request()
        // The searching text shows right after the tap, before any driver is invited.
        assertTrue(texts(sheet()!!.requireView()).contains("Finding your ride"))
        waitUntil("drivers invited", 20) { read("drivers-available/drv-02/invites/$key") != null }

        val trip = trip()
        assertEquals("CREATED", trip["status"])
        assertTrue((trip["stripePaymentIntentId"] as String).startsWith("pi_"))
        assertEquals(key, (read("customers/$uid") as Map<*, *>)["currentRide"])
        // drv-03 does not serve this trip type and drv-04 is not available
        assertEquals(setOf("drv-01", "drv-02"), (trip["invites"] as Map<*, *>).keys)
        assertEquals(mapOf("tripId" to key, "customerId" to uid, "isAccepted" to false), read("drivers-available/drv-01/invites/$key"))
        assertTrue(sheet() is MessageFragment)
        assertTrue(texts(sheet()!!.requireView()).contains("Finding your ride"))
    }

    @Test fun unpaidCardAndPickupOutsideTheAreaAreRefused() {
        plannedTrip()
        request()
        waitUntil("payment refused") { alert().contains("There was an error confirming the payment") }
        assertTrue(sheet() is TripOptionsFragment)

        // The rider drags the pickup far outside the service area
        val pickup = map().markers.first { it.title == "Pickup" }
        // Moving the marker alone isn't enough; calling the drag-end listener is what tells the
        // app the pickup changed.
        pickup.position = LatLng(35.7796, -78.6382)
        map().onMarkerDragListener.onMarkerDragEnd(pickup)
        request()
        waitUntil("area refused") { alert().contains("Outside our service area") }
        assertTrue(sheet() is TripOptionsFragment)
        assertNull(read("trips/$uid"))
        assertNull((read("customers/$uid") as Map<*, *>)["currentRide"])
    }

    @Test fun freeRideSkipsPaymentAndNoDriverIsAlerted() {
        plannedTrip()
        // Emptying drivers-available leaves nobody to invite.
        write("drivers-available", null)
        sheet()!!.requireView().findViewById<TextInputEditText>(R.id.couponEditText).setText("freeride")
        request()
        waitUntil("no driver") { alert().contains("Unable to find a driver") }

        val trip = trip()
        assertEquals(0.0, (trip["estimate"] as Number).toDouble(), 0.0)
        assertNull(trip["stripePaymentIntentId"])
        waitUntil("trip cleared") { (read("customers/$uid") as Map<*, *>)["currentRide"] == null }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.whereToButton).visibility)
        assertNull(NewTripStore.instance.newTrip.value)
    }
}
