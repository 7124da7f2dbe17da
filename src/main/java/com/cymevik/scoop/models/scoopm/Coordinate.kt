package com.cymevik.scoop.models.scoopm

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.util.LocationFactory

/**
 * A point stored in the database as [latitude, longitude]; FirebaseUtil reads and writes that
 * shape.
 */
class Coordinate(val latitude: Double, val longitude: Double) {
    val latLng: LatLng get() = LatLng(latitude, longitude)

    val location: Location get() = LocationFactory.create(latLng)
}
