/*
 * Represents the api segment under the backend root, exposing lazily built stripe and phone-proxy
 * children, and supplies request headers asynchronously. The signed-in Firebase user's ID token is
 * fetched, joined with the uid, Base64-encoded and handed back as a Basic Authorization header. On
 * failure the callback gets an empty map and an error.
 */
package com.cymevik.scoop.references.backend

import android.util.Base64
import com.google.firebase.auth.FirebaseAuth
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.util.L

class Api(path: String?, parent: HttpReference?) : HttpReference(path, parent) {
  val stripe by lazy { Stripe("stripe", this) }
  val phoneProxy by lazy { PhoneProxy("phone-proxy", this) }

  override fun headers(onComplete: (HashMap<String, String>, Exception?) -> Unit) {
    L.i(this, "Getting authorization header / auth token...")
    val currentUser = FirebaseAuth.getInstance().currentUser
    // Without a signed-in user no token exists, so the callback gets an empty map plus an error
    // and the method stops.
    if (currentUser == null) {
      onComplete(hashMapOf(), Exception("No current user"))
      return
    }

    // Passing false reuses the cached token unless it has expired, so not every call forces a
    // network refresh.
    currentUser.getIdToken(false).addOnCompleteListener { task ->
      val token = if (task.isSuccessful) task.result?.token else null
      if (token == null) {
        L.w(this, "Error getting user ID token", task.exception)
        onComplete(hashMapOf(), task.exception)
        return@addOnCompleteListener
      }

      // Basic auth credentials: "uid:idToken"
      val encodedToken = Base64.encodeToString("${currentUser.uid}:${token}".toByteArray(), Base64.NO_WRAP)

      val header = "Basic $encodedToken"
      L.i(this, "Authorization header created")

      onComplete(hashMapOf("Authorization" to header), null)
    }
  }
}
