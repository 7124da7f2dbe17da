/*
 * Reverse-geocodes one coordinate with a GET request limited to rooftop-located street addresses.
 * The parsed model is forwarded only when its status is OK.
 */
package com.cymevik.scoop.references.google

import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.references.platform.RequestableHttpReference
import com.cymevik.scoop.util.googleApisString

class GeocodeJson(
        path: String?,
        parent: HttpReference?,
        classOfModel: Class<com.cymevik.scoop.models.googleapis.GeocodeJson>
) : RequestableHttpReference<com.cymevik.scoop.models.googleapis.GeocodeJson>(path, parent, classOfModel) {

    fun get(
            latLng: LatLng,
            onComplete: (com.cymevik.scoop.models.googleapis.GeocodeJson?, Exception?) -> Unit) {
        // A new parameter map is built for each call, with latlng formatted by googleApisString.
        request(
                method = "GET",
                parameters = hashMapOf(
                        "latlng" to latLng.googleApisString(),
                        "location_type" to "ROOFTOP",
                        "result_type" to "street_address",
                        "key" to "YOUR_GOOGLE_MAPS_API_KEY"
                ),
                onComplete = { json, error ->

                    if (json?.status != com.cymevik.scoop.models.googleapis.GeocodeJson.Status.OK) {
                        // Any status other than OK, including a null model from a failed request,
                        // yields a null result and a new exception naming the status. The
                        // request's own error is dropped in that case.
                        onComplete(null, Exception("Result status is ${json?.status}"))
                        return@request
                    }

                    onComplete(json, error)
                }
        )
    }
}
