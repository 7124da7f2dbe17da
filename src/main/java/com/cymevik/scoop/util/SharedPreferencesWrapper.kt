/*
 * Holds a lazily opened private preferences file named MAIN and the key names used with it.
 */
package com.cymevik.scoop.util

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesWrapper(val context: Context) {
    private enum class Key {
        USER_DID_CONFIRM_PRIVACY_DISCLOSURE,
    }

    private val sharedPreferences: SharedPreferences by lazy { context.getSharedPreferences("MAIN", Context.MODE_PRIVATE) }
}
