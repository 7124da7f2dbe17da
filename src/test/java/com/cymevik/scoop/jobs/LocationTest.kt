/*
 * Starts home for a signed-in rider who lacks location permission, and expects
 * LocationPermissionsActivity to open. Both location permissions are granted through its allow
 * button and its result callback. Home is then resumed and fixes are fed through the shadow
 * LocationManager. Each fix must move the map camera to its point and set LocationStore's
 * coordinates.
 */
package com.cymevik.scoop.jobs

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LocationPermissionsActivity
import com.cymevik.scoop.stores.LocationStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 5: location permission asked for when missing; the map then follows the rider. */
class LocationTest : AppTest() {

    @Test fun missingPermissionIsAskedForThenTheMapFollowsTheRider() {
        signedInRider()
        val controller = home()
        val home = controller.get()
        val ask = next(home, LocationPermissionsActivity::class.java)
        ask.findViewById<Button>(R.id.allowButton).performClick()
        // Holds the permission names and request code of the latest request, which the result call
        // below must echo.
        val request = shadowOf(ask).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toSet())

        // Granting on the app serves later permission checks; the direct callback with both
        // results granted is what finishes the screen.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        assertTrue(ask.isFinishing)

        // Pause and resume make home check permission again; with it granted, no new permission
        // screen may start.
        controller.pause().resume(); idle()
        // Drains every activity start recorded so far, so the check covers all of them.
        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(LocationPermissionsActivity::class.java.name in started)
        var map: GoogleMap? = null
        (home.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // Idling lets the map callback run, so map is set before use.
        idle()
        assertTrue(map!!.isMyLocationEnabled)
        for (here in listOf(LatLng(35.2096, -80.8593), LatLng(35.1527, -80.8263))) {
            // Updates come every 5 s; one arrives with the rider elsewhere
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // Both time fields come from the current clocks, which have advanced 5 s, so each fix
            // is newer than the last.
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = here.latitude; longitude = here.longitude; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            waitUntil("camera on the rider") { map!!.cameraPosition.target == here }
            // The store must hold the same point the camera moved to.
            assertEquals(here, LocationStore.instance.coordinates.value)
        }
    }
}
