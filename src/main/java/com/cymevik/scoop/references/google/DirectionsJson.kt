/*
 * Builds a driving-directions query from an origin, optional waypoints and a destination. It sends
 * the query as a GET through the inherited request and passes on only responses whose status is
 * OK.
 */
package com.cymevik.scoop.references.google

import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.models.googleapis.DirectionsResponse
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.references.platform.RequestableHttpReference

class DirectionsJson(
        path: String?,
        parent: HttpReference?,
        classOfModel: Class<DirectionsResponse>
) : RequestableHttpReference<DirectionsResponse>(path, parent, classOfModel) {

    fun get(
            origin: LatLng,
            waypoints: Array<LatLng>? = null,
            destination: LatLng,
            onComplete: (DirectionsResponse?, Exception?) -> Unit) {
        // Each coordinate is written as "latitude,longitude", so an origin at 1.5, 2.0 becomes
        // "1.5,2.0".
        val queryParams = hashMapOf(
                "key" to "YOUR_GOOGLE_MAPS_API_KEY",
                "mode" to "driving",
                "origin" to "${origin.latitude},${origin.longitude}",
                "destination" to "${destination.latitude},${destination.longitude}"
        )
        if (waypoints != null)
            // Waypoints are joined with a pipe, so two points give "1.0,2.0|3.0,4.0". A null array
            // leaves the parameter out.
            queryParams["waypoints"] = waypoints.joinToString(separator = "|") { "${it.latitude},${it.longitude}" }

        request("GET", queryParams) { response, error ->
            if (response?.status != "OK") {
                // Any status other than OK, including a null response, becomes a null result plus
                // a new exception naming the status.
                onComplete(null, Exception("Directions response has status of ${response?.status}"))
                return@request
            }

            onComplete(response, error)
        }
    }
}
