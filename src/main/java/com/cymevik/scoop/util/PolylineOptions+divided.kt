package com.cymevik.scoop.util

import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.ceil

fun PolylineOptions.divided(sections: Int): ArrayList<PolylineOptions> {
    // Example: 120 points / 50 = 2.4, rounded up to 3, so sections 40 to 49 stay empty.
    val sectionSize = ceil(points.size / sections.toDouble()).toInt()
    val polylineOptions = ArrayList<PolylineOptions>()
    for (p in 0 until sections) {
        val lineOptions = PolylineOptions()
        // Each section also takes the first point of the next one so the pieces join up
        for (s in 0..sectionSize) {
            val posIndex = p * sectionSize + s
            if (posIndex >= points.size) break
            lineOptions.add(points[posIndex])
        }
        // Empty sections are still added, so the result always has exactly `sections` entries.
        polylineOptions.add(lineOptions)
    }
    return polylineOptions
}
