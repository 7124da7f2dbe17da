/*
 * Groups the geocode and directions endpoint nodes, each created on first access and then reused,
 * with this node as parent.
 */
package com.cymevik.scoop.references.google

import com.cymevik.scoop.references.platform.HttpReference

class MapsApi(path: String?, parent: HttpReference?)
    : HttpReference(path, parent) {
    val geocode by lazy {
        Geocode(path = "geocode",
                parent = this)
    }

    val directions by lazy {
        Directions(path = "directions",
                parent = this)
    }
}
