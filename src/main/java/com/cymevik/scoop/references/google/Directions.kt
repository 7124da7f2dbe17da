/*
 * Exposes a directions path node whose json child is created lazily and requests routes parsed
 * into DirectionsResponse.
 */
package com.cymevik.scoop.references.google

import com.cymevik.scoop.models.googleapis.DirectionsResponse
import com.cymevik.scoop.references.platform.HttpReference

class Directions(
        path: String?,
        parent: HttpReference?
) : HttpReference(path, parent) {
    val json by lazy {
        DirectionsJson(path = "json",
                parent = this,
                classOfModel = DirectionsResponse::class.java)
    }
}
