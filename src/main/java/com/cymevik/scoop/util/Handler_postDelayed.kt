/*
 * Adds a postDelayed overload that takes the delay first, so a trailing lambda can follow.
 */
package com.cymevik.scoop.util

import android.os.Handler

fun Handler.postDelayed(delayInMilliseconds: Long, runnable: Runnable) {
    postDelayed(runnable, delayInMilliseconds)
}
