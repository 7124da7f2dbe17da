/*
 * Formats a point as latitude,longitude: LatLng(59.3, 18.0) gives "59.3,18.0".
 */
package com.cymevik.scoop.util

import com.google.android.gms.maps.model.LatLng

fun LatLng.googleApisString(): String {
    return "$latitude,$longitude"
}
