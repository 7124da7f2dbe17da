/*
 * Geocode path node whose json child is created lazily on first access and parses replies into the
 * GeocodeJson model.
 */
package com.cymevik.scoop.references.google

import com.cymevik.scoop.references.platform.HttpReference

class Geocode(path: String?, parent: HttpReference?)
    : HttpReference(path, parent) {
    val json by lazy {
        GeocodeJson(path = "json",
                    parent = this,
                    classOfModel = com.cymevik.scoop.models.googleapis.GeocodeJson::class.java)
    }
}
