/*
 * Builds a Location with the GPS provider name that carries only the LatLng's latitude and
 * longitude. Every other field keeps its Location default.
 */
package com.cymevik.scoop.util

import android.location.Location
import android.location.LocationManager
import com.google.android.gms.maps.model.LatLng

object LocationFactory {
    @JvmStatic
    fun create(latLng: LatLng): Location {
        val location = Location(LocationManager.GPS_PROVIDER)

        location.latitude = latLng.latitude
        location.longitude = latLng.longitude

        return location
    }
}
