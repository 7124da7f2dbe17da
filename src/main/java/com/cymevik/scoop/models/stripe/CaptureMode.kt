/*
 * Two capture modes, each paired with its lowercase raw string value.
 */
package com.cymevik.scoop.models.stripe

enum class CaptureMode(val rawValue: String) {
    MANUAL("manual"),
    AUTOMATIC("automatic"),
}
