package com.cymevik.scoop.activities.home

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * What the home map's camera keeps in view.
 */
sealed class MapContents {
    class MyLocation : MapContents()

    class Coordinates(val coordinates: LatLng, val zoomLevel: ZoomLevel) : MapContents()

    class Bounds(val bounds: LatLngBounds) : MapContents()
}
