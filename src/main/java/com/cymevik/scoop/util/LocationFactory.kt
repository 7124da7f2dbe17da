package com.cymevik.scoop.util

import android.location.Location
import com.google.android.gms.maps.model.LatLng

object LocationFactory {
    @JvmStatic
    fun create(latLng: LatLng): Location {
        // Only latitude and longitude are set. Time and accuracy keep their defaults.
        val location = Location("gps")

        location.latitude = latLng.latitude
        location.longitude = latLng.longitude

        return location
    }
}
