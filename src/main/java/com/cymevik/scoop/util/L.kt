/*
 * Thin wrappers over android.util.Log at the debug, info, warning and error levels. Each message
 * is tagged with the simple class name of from, so passing FirebaseUtil gives the tag
 * "FirebaseUtil".
 */
package com.cymevik.scoop.util

import android.util.Log

object L {
    @JvmStatic
    @JvmOverloads
    fun d(from: Any, message: String, throwable: Throwable? = null) {
        // @JvmOverloads lets Java callers omit the throwable, and the null default passes straight
        // through to Log.
        Log.d(from.javaClass.simpleName, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun i(from: Any, message: String, throwable: Throwable? = null) {
        Log.i(from.javaClass.simpleName, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun w(from: Any, message: String, throwable: Throwable? = null) {
        Log.w(from.javaClass.simpleName, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(from: Any, message: String, throwable: Throwable? = null) {
        Log.e(from.javaClass.simpleName, message, throwable)
    }
}
