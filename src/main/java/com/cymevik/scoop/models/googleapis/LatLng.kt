package com.cymevik.scoop.models.googleapis

/**
 * lat and lng are not declared as properties, so instances never expose them.
 */
class LatLng(
  lat: Double,
  lng: Double
)
