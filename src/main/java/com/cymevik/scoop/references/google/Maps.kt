/*
 * Path node whose api child is created lazily and leads on to the geocode and directions
 * endpoints.
 */
package com.cymevik.scoop.references.google

import com.cymevik.scoop.references.platform.HttpReference

class Maps(path: String?, parent: HttpReference?)
    : HttpReference(path, parent) {
    val api by lazy {
        MapsApi(path = "api",
                parent = this)
    }
}
