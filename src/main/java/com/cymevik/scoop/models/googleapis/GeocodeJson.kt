/*
 * Models a geocoding JSON response: a status plus results, each with an address, place id, types
 * and geometry with optional bounds. Field names keep the response's snake_case keys so a JSON
 * mapper can fill them by name.
 */
package com.cymevik.scoop.models.googleapis

class GeocodeJson constructor(val results: Array<Result>, val status: Status) {
  class Result constructor(
    val formatted_address: String,
    val geometry: Geometry,
    val place_id: String,
    val types: Array<String>
  ) {}

  class Geometry constructor(
    val bounds: Bounds?,
    val location: LatLng,
    val location_type: String
  ) {}

  class Bounds constructor(val northeast: LatLng, val southwest: LatLng) {}

  enum class Status {
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    UNKNOWN_ERROR
  }
}
