/*
 * Marks drv-02 as accepted under the placed trip's acceptedInvites. The trip must then gain status
 * ACCEPTED, the driver id, a driver summary and a confirmation time, and the driver and
 * available-driver nodes must point back at it. The home screen must show an on-ride sheet with a
 * pickup estimate, a driver marker and two route lines. After the driver moves and the status
 * becomes STARTED, one route must remain, from the new position to the drop-off.
 */
package com.cymevik.scoop.jobs

import com.cymevik.scoop.fragments.OnRideFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: a driver accepts the placed trip; the app confirms them and shows them on the sheet and map. */
class DriverAcceptsTest : RideFixtures() {

    @Test fun acceptingDriverIsConfirmedAndShownOnTheSheetAndMap() {
        placedTrip()
        write("trips/$uid/$key/acceptedInvites/drv-02", true)
        waitUntil("driver confirmed") { trip()["status"] == "ACCEPTED" }

        val trip = trip()
        assertEquals("drv-02", trip["driverId"])
        assertEquals(mapOf("firstName" to "Dana", "lastName" to "Price", "phone" to "+17045550157"), trip["driver"])
        assertTrue((trip["confirmedAt"] as Number).toLong() > 0)
        assertEquals(mapOf("currentTripId" to key, "currentCustomerId" to uid), read("drivers/drv-02/currentTrip"))
        assertEquals(true, read("drivers-available/drv-02/invites/$key/isAccepted"))

        waitUntil("on-ride sheet") { sheet() is OnRideFragment && texts(sheet()!!.requireView()).any { it.endsWith("until pickup") } }
        val texts = texts(sheet()!!.requireView())
        // mins? accepts both "1 min" and "N mins".
        assertTrue(texts.toString(), texts.any { it.matches(Regex("\\d+ mins? until pickup")) })
        assertTrue(texts.toString(), texts.containsAll(listOf("Dana Price", "Blue Honda Pilot\nRLM-3307")))

        val driver = LatLng(35.2205, -80.8390)
        assertEquals(driver, map().markers.single { it.title == "Driver" }.position)
        // Driver to pickup, then pickup to drop-off
        fun LatLng.text() = "%.4f,%.4f".format(latitude, longitude)
        val routes = map().polylines.map { it.points.first().text() to it.points.last().text() }
        // Sets, so the order of the two polylines doesn't matter.
        assertEquals(setOf(driver.text() to UPTOWN.latLng.text(), UPTOWN.latLng.text() to SOUTH_END.latLng.text()), routes.toSet())

        // Once the ride has started, the route runs from where the driver now is to the drop-off
        val moved = LatLng(35.2150, -80.8500)
        write("drivers/drv-02/coordinate", listOf(moved.latitude, moved.longitude))
        write("trips/$uid/$key/status", "STARTED")
        waitUntil("route from the driver") {
            map().polylines.map { it.points.first().text() to it.points.last().text() } == listOf(moved.text() to SOUTH_END.latLng.text())
        }
    }
}
