/*
 * Describes a circular area by center and radius, plus display text, and measures distances from
 * the center in meters via Location.distanceTo.
 */
package com.cymevik.scoop.models.scoopm

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel
import com.cymevik.scoop.stores.LocationStore
import com.cymevik.scoop.util.LocationFactory
import java.net.URL

class Control(
    var canRequestRides: Boolean,
    var centerCoordinate: Coordinate,
    var imageUrl: URL,
    var message: String,
    var name: String,
    var radius: Double,
    var title: String
) : RealtimeDatabaseModel() {

    /**
     * Throws when the location store has no current location yet; Controls.getClosest relies on
     * catching this.
     */
    public fun distanceFromMyLocation(): Float {
        val location: Location = LocationStore.instance.location.value ?:
        throw Exception("Couldn't get current location to calculate geofence distances")
        return centerCoordinate.location.distanceTo(location)
    }

    /**
     * Inclusive boundary: a point exactly radius meters from the center counts as inside.
     */
    public fun contains(coordinates: LatLng): Boolean {
        val location = LocationFactory.create(coordinates)
        return centerCoordinate.location.distanceTo(location) <= this.radius
    }
}
