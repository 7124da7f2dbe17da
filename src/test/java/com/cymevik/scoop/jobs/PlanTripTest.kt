/*
 * Follows trip planning from the home screen's "Where to?" button through the location picker and
 * back. The picker fills the pickup from the device's located position and the drop-off from a
 * suggestion for a typed query, and finishing it leaves the trip in NewTripStore. Handing the
 * picker's result back to home opens the trip options sheet, draws the route with pickup and
 * drop-off markers, and lists each trip type with an arrival text and a price. Expected prices are
 * recomputed with PricingService from the route distance in GoogleApis' directions, so they follow
 * the pricing rules.
 */
package com.cymevik.scoop.jobs

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LocationPickerActivity
import com.cymevik.scoop.fragments.TripOptionsFragment
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.google.GoogleApis
import com.cymevik.scoop.services.PricingService
import com.cymevik.scoop.stores.LocationStore
import com.cymevik.scoop.stores.NewTripStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.NumberFormat

/** Job 6: "Where to?", pickup from the current location, drop-off from suggestions; route, markers, trip types. */
class PlanTripTest : AppTest() {

    @Test fun whereToPlansTheTripAndShowsRouteMarkersAndTripTypes() {
        signedInRider()
        deviceAt()
        val home = home().get()
        // The button is pressed only once LocationStore has coordinates, since the picker's pickup
        // comes from them.
        waitUntil("rider located") { LocationStore.instance.coordinates.value != null }
        home.findViewById<View>(R.id.whereToButton).performClick()
        // The intent is peeked, not consumed, and kept so that receiveResult can later match the
        // picker's result to this request.
        val intent = shadowOf(home).peekNextStartedActivity()
        val picker = next(home, LocationPickerActivity::class.java)

        val uptown = "100 N Tryon St, Charlotte, NC 28202, USA"
        val pickup = picker.findViewById<EditText>(R.id.pickupEditTExt)
        // The pickup field fills in asynchronously, once the located position has been turned into
        // a street address.
        waitUntil("pickup's street address") { pickup.text.toString() == uptown }
        picker.findViewById<EditText>(R.id.dropOffEditText).setText("sharon")
        val suggestions = picker.findViewById<ListView>(R.id.dropOffListView)
        waitUntil("suggestions") { suggestions.visibility == View.VISIBLE && suggestions.adapter != null }
        assertEquals(listOf("4400 Sharon Rd, Charlotte, NC 28211, USA"), (0 until suggestions.adapter.count).map { suggestions.adapter.getItem(it) })
        suggestions.performItemClick(null, 0, 0)
        waitUntil("picker done") { picker.isFinishing }

        val trip = NewTripStore.instance.newTrip.value!!
        assertEquals(uptown, trip.fromAddress)
        // The pickup coordinates are the device position set by deviceAt, not ones looked up from
        // the address.
        assertEquals(LatLng(LATITUDE, LONGITUDE), trip.fromLatLng)
        assertEquals("4400 Sharon Rd", trip.toPlaceName)
        assertEquals(LatLng(35.1527, -80.8263), trip.toLatLng)

        // Robolectric doesn't return the result on its own, so this passes the picker's result
        // code and intent to home as the answer to the original intent.
        shadowOf(home).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val sheet = { home.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") }
        waitUntil("trip options") { sheet() is TripOptionsFragment }
        // isShown is false while the trip options sheet is up.
        assertFalse(home.findViewById<View>(R.id.whereToButton).isShown)

        var map: GoogleMap? = null
        (home.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // idle lets getMapAsync's callback run before map is read.
        idle()
        assertTrue(map!!.polylines.isNotEmpty())
        assertEquals(mapOf("Pickup" to trip.fromLatLng, "Drop-off" to trip.toLatLng), map!!.markers.associate { it.title to it.position })

        // The distance of the first leg of the first route, which the sheet's prices are based on.
        val miles = GoogleApis.instance.directions.value!!.routes[0].legs[0].distance.miles
        val rows = sheet()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = rows.adapter!!
        // Each row as the list binds it, scrolled into view or not.
        val shown = (0 until adapter.itemCount).map { i -> adapter.createViewHolder(rows, 0).also { adapter.bindViewHolder(it, i) }.itemView }.associate {
            it.findViewById<TextView>(R.id.titleTextView).text.toString() to it
        }
        val types = listOf(TripType.SCOOP_M, TripType.SCOOP_XL, TripType.SUV, TripType.LUX)
        // The rows must appear in exactly this order.
        assertEquals(types.map { it.title }, shown.keys.toList())
        // A new rider's default type is a row, shown selected.
        assertEquals(listOf("Wave"), shown.filterValues { it.findViewById<View>(R.id.infoImageView).visibility == View.VISIBLE }.keys.toList())
        for (type in types) {
            val row = shown[type.title]!!
            assertTrue(row.findViewById<TextView>(R.id.arriveTextView).text.isNotBlank())
            // The price is formatted in the default locale's currency and compared with the row's
            // text.
            val price = NumberFormat.getCurrencyInstance().format(PricingService.estimate(miles, type, null).second)
            assertEquals(price, row.findViewById<TextView>(R.id.priceTextView).text.toString())
        }
    }
}
