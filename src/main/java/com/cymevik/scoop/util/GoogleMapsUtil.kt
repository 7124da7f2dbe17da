/*
 * Builds map bounds. combine returns the smallest bounds that covers two others.
 * combineWithMinimumBounds widens bounds so it spans at least minimumWidth degrees each way around
 * its center.
 */
package com.cymevik.scoop.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.max
import kotlin.math.min

class GoogleMapsUtil {
    companion object {
        private const val minimumWidth = 0.0015

        @JvmStatic
        fun combine(bounds1: LatLngBounds, bounds2: LatLngBounds): LatLngBounds {
            return bounds1.including(bounds2.southwest).including(bounds2.northeast)
        }

        @JvmStatic
        fun minimumBoundsFor(bounds: LatLngBounds): LatLngBounds {
            // For center (10.0, 20.0) the box is latitude 9.99925 to 10.00075 and longitude
            // 19.99925 to 20.00075. The corners are clamped to ±90 and ±180.
            val south = bounds.center.latitude - (minimumWidth / 2)
            val west = bounds.center.longitude - (minimumWidth / 2)
            val north = bounds.center.latitude + (minimumWidth / 2)
            val east = bounds.center.longitude + (minimumWidth / 2)

            return LatLngBounds(
                    LatLng(max(south, -90.0), max(west, -180.0)),
                    LatLng(min(north, 90.0), min(east, 180.0))
            )
        }

        @JvmStatic
        fun combineWithMinimumBounds(bounds: LatLngBounds): LatLngBounds {
            return combine(bounds, minimumBoundsFor(bounds))
        }
    }
}
