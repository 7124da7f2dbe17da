package com.cymevik.scoop.jobs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.TripsActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Job 15: the rider's past trips, newest first, a page at a time, each with its route on a map. */
class TripHistoryTest : AppTest() {

    @Test fun pastTripsNewestFirstPagedWithRoutePreview() {
        val uid = signedInRider()
        // Twelve finished trips, one an hour, and one still being requested, which is not history.
        val hour = 3_600_000.0
        val trips = (1..12).associate { n ->
            "trip$n" to mapOf("status" to if (n == 5) "CANCELED-BY-RIDER" else "COMPLETED", "customerId" to uid,
                "createdAt" to 1.7e12 + n * hour, "startedAt" to 1.7e12 + n * hour, "completedAt" to if (n == 5) null else 1.7e12 + n * hour + 600_000,
                "canceledAt" to if (n == 5) 1.7e12 + n * hour else null,
                "toPlaceName" to "Stop $n", "toAddress" to "$n Tryon St", "fromPlaceName" to "Home", "fromAddress" to "1 Main St",
                "fromCoordinate" to listOf(LATITUDE, LONGITUDE), "toCoordinate" to listOf(35.2 + n / 1000.0, -80.84))
        } + ("trip13" to mapOf("status" to "CREATED", "customerId" to uid, "createdAt" to 1.7e12 + 13 * hour))
        FirebaseDatabase.getInstance().getReference("trips/$uid").setValue(trips)

        val activity = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val row = { position: Int -> list.scrollToPosition(position); idle(); list.findViewHolderForAdapterPosition(position)!!.itemView }
        waitUntil("first page") { list.adapter!!.itemCount > 0 }
        // The newest ten, less the one still being requested.
        assertEquals(9, list.adapter!!.itemCount)
        assertEquals("Stop 12\n12 Tryon St", row(0).findViewById<TextView>(R.id.tvToAddress).text.toString())

        // The first row's map shows its route from pickup to drop-off.
        var map: GoogleMap? = null
        row(0).findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        waitUntil("route preview") { map?.polylines?.isNotEmpty() == true }
        assertEquals(listOf(LatLng(LATITUDE, LONGITUDE), LatLng(35.212, -80.84)), map!!.polylines.single().points)

        // Scrolling to the end of the page loads the next one.
        list.scrollToPosition(8); idle()
        waitUntil("second page") { list.adapter!!.itemCount == 12 }
        val stops = (0 until 12).map { row(it).findViewById<TextView>(R.id.tvToAddress).text.toString().substringBefore("\n") }
        assertEquals((12 downTo 1).map { "Stop $it" }, stops)
        assertTrue(row(7).findViewById<TextView>(R.id.dateTextView).text.endsWith("(canceled)"))

        // A page that can't be read is reported and leaves the trips shown.
        FirebaseDatabase.getInstance().getReference("trips/$uid/trip14").setValue(mapOf("status" to "COMPLETED", "customerId" to uid,
            "createdAt" to 1.7e12 + 14 * hour, "startedAt" to "noon"))
        list.scrollToPosition(0); idle(); list.scrollToPosition(11); idle()
        waitUntil("alert") { ShadowDialog.getLatestDialog() != null }
        assertEquals(12, list.adapter!!.itemCount)
    }
}
