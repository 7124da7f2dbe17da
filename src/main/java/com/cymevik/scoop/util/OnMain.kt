/*
 * Posts a block to the main thread's queue to run later.
 */
package com.cymevik.scoop.util

import android.os.Handler
import android.os.Looper

fun onMain(function: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        function()
    }
}
