/*
 * Converts dollars to whole cents by rounding dollars × 100, for example 2.499 gives 250.
 */
package com.cymevik.scoop.util

import kotlin.math.roundToInt

fun cents(dollars: Double): Int {
    return dollars.toCents()
}

fun (Double).toCents(): Int {
    return (this * 100).roundToInt()
}
