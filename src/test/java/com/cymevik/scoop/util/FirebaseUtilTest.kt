/*
 * Tests how FirebaseUtil maps database snapshots to the models and back: coordinates stored as
 * pairs, enums matched by their stored text, lists stored as keyed objects, and the Controls
 * service areas. snapshot reads a path once and waits for the listener to deliver it. deserialize
 * maps a snapshot to a model class, deserializeOrNull gives null when the data don't fit, and
 * FirebaseUtil.gson is checked for writing the stored shapes back.
 */
package com.cymevik.scoop.util

import com.cymevik.scoop.AppTest
import com.cymevik.scoop.models.scoopm.Controls
import com.cymevik.scoop.models.scoopm.Driver
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.models.scoopm.TripType
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.net.URL

/** The shapes FirebaseUtil maps between the database and the models. */
class FirebaseUtilTest : AppTest() {

    private fun snapshot(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(data: DataSnapshot) { snapshot = data }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil("snapshot of $path") { snapshot != null }
        return snapshot!!
    }

    /**
     * Comparing parsed trees makes the JSON check ignore whitespace and key spacing.
     */
    private fun json(text: String) = JsonParser.parseString(text)

    @Test fun coordinatesAndEnums() {
        val driver = FirebaseUtil.deserialize(snapshot("drivers/drv-01"), Driver::class.java)
        // The snapshot's key becomes the model's key field.
        assertEquals("drv-01", driver.key)
        assertEquals(35.2301, driver.coordinate!!.latitude, 0.0)
        assertEquals(-80.8455, driver.coordinate!!.longitude, 0.0)
        assertEquals(listOf(TripType.SCOOP_M, TripType.TAXI), driver.types)
        // A coordinate serializes back to a [latitude, longitude] array.
        assertEquals(json("[35.2301,-80.8455]"), json(FirebaseUtil.gson.toJson(driver.coordinate)))

        FirebaseDatabase.getInstance().getReference("trips/u1").setValue(mapOf(
            "t1" to mapOf("status" to "CANCELED-BY-RIDER", "type" to "scoopXl", "firstColor" to "#0079FF", "deviceType" to "ANDROID"),
            "t2" to mapOf("status" to "LOST", "type" to "scoopXL", "firstColor" to "blue", "deviceType" to "pager")))
        val known = FirebaseUtil.deserialize(snapshot("trips/u1/t1"), Trip::class.java)
        // The status matches its enum by the hyphenated stored text, and "scoopXl" maps to
        // SCOOP_XL.
        assertEquals(listOf(TripStatus.CANCELED_BY_RIDER, TripType.SCOOP_XL), listOf(known.status, known.type))
        // Writing back gives the stored strings, so status, type and a hex color round-trip
        // unchanged.
        assertEquals(listOf("\"CANCELED-BY-RIDER\"", "\"scoopXl\"", "\"#0079FF\""), listOf(known.status, known.type, known.firstColor).map { FirebaseUtil.gson.toJson(it) })
        val unknown = FirebaseUtil.deserialize(snapshot("trips/u1/t2"), Trip::class.java)
        // "scoopXL" differs from "scoopXl" only in case and still becomes null, as do an unknown
        // status, a named color and an unknown device type, without failing the rest of the parse.
        assertEquals(listOf(null, null, null, null), listOf(unknown.status, unknown.type, unknown.firstColor, unknown.deviceType))
    }

    @Test fun listsAndControls() {
        // An object read as a list gives its values in stored order, b then a, not in key order.
        assertEquals(listOf("x", "y"), FirebaseUtil.gson.fromJson("""{"b":"x","a":"y"}""", ArrayList::class.java))
        assertEquals(listOf("x", "y"), FirebaseUtil.gson.fromJson("""["x","y"]""", ArrayList::class.java))
        // A lone string read as a list gives an empty list, not an error.
        assertEquals(emptyList<Any>(), FirebaseUtil.gson.fromJson("\"x\"", ArrayList::class.java))

        // The service areas are stored by name; Controls keeps them as a list.
        val control = FirebaseUtil.deserialize(snapshot("control"), Controls::class.java).values.single()
        assertEquals(listOf(35.2271, -80.8431), listOf(control.centerCoordinate.latitude, control.centerCoordinate.longitude))
        // imageUrl is parsed into a java.net.URL.
        assertEquals(URL("https://images.example/charlotte.png"), control.imageUrl)
        assertEquals(listOf("Charlotte", 40000.0, true), listOf(control.name, control.radius, control.canRequestRides))

        // A malformed URL or a coordinate without its longitude fails the whole parse.
        FirebaseDatabase.getInstance().getReference("control/charlotte/imageUrl").setValue("not a url")
        // One bad URL makes the whole Controls parse null, not just that area.
        assertNull(FirebaseUtil.deserializeOrNull(snapshot("control"), Controls::class.java))
        // The URL is fixed here, so the second null comes from the one-number centerCoordinate
        // alone.
        FirebaseDatabase.getInstance().getReference("control/charlotte").updateChildren(mapOf("imageUrl" to "https://images.example/c.png", "centerCoordinate" to listOf(35.2)))
        assertNull(FirebaseUtil.deserializeOrNull(snapshot("control"), Controls::class.java))
    }
}
