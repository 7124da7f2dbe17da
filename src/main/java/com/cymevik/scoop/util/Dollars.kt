package com.cymevik.scoop.util

import kotlin.math.roundToInt

/**
 * Turn a whole-cents monetary value into dollars.
 */
fun Int.toDollars(): Double = this / 100.0

/**
 * Round a dollar value to the nearest cent value.
 */
fun dollars(dollars: Double): Double {
    // 0.125 gives 12.5 cents, which rounds up to 13, so 0.13. roundToInt clamps values beyond the
    // Int range and throws on NaN.
    return (dollars * 100).roundToInt().toDouble() / 100
}

/**
 * Turn a cents value into dollars.
 */
fun dollars(cents: Int): Double {
    return cents.toDollars()
}
