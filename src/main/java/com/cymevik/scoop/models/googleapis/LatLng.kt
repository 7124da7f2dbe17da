/*
 * Plain latitude/longitude pair for geocoding results, distinct from the Maps LatLng.
 */
package com.cymevik.scoop.models.googleapis

class LatLng(
  val lat: Double,
  val lng: Double
)
