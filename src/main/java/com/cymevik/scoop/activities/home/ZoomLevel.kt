package com.cymevik.scoop.activities.home

/**
 * value is the map's zoom level.
 */
enum class ZoomLevel(val value: Float) {
    NEIGHBORHOOD(15f),
    CLOSEUP(18f)
}
