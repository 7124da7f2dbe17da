/*
 * Builds an HTTP Basic authorization header from the signed-in Firebase user's uid and ID token.
 * The result goes to a callback as either (header, null) or (null, error).
 */
package com.cymevik.scoop.util

import android.util.Base64
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import kotlin.text.Charsets

class FirebaseAuthUtil {
    companion object {
        var TAG = "FirebaseAuthUtil"

        fun getAuthorizationHeader(onComplete: (String?, Exception?) -> Unit) {
            Log.d(this.TAG, "Getting authorization header / auth token...")
            // With no signed-in user, the callback runs at once on the caller's thread.
            val userId = FirebaseAuth.getInstance().currentUser?.uid
                ?: return onComplete(null, Exception("No current user"))

            // false lets Firebase reuse a cached token. The listener runs later.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener {
                val idToken = if (it.isSuccessful) it.result?.token else null
                if (idToken == null) {
                    Log.w(this.TAG, "Error getting user ID token", it.exception)
                    onComplete(null, it.exception)
                    return@addOnCompleteListener
                }

                // "uid:idToken" is encoded as UTF-8 Base64, and NO_WRAP keeps line breaks out of
                // the header.
                val authHeader = "Basic " + Base64.encodeToString(
                    "$userId:$idToken".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )

                Log.d(this.TAG, "Got authorization header")
                onComplete(authHeader, null)
            }
        }
    }
}
