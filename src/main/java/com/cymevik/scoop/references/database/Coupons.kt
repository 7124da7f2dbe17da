/*
 * Looks up a coupon by user-entered code and reports the outcome as a sealed CheckResult. check
 * normalizes the code, builds a Coupon child reference and reads it with a single-value listener.
 * The snapshot is then classified as missing, undeserializable, expired or valid, and a cancelled
 * read becomes Error.
 */
package com.cymevik.scoop.references.database

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.util.FirebaseUtil
import java.util.Locale

class Coupons(path: String, parent: RealtimeDatabaseReference) : RealtimeDatabaseReference(path, parent) {

  fun check(code: String, onResult: (CheckResult) -> Unit) {
    Log.i(tag, "Checking coupon code \"$code\"...")

    // " SAVE10 " and "save10" map to the same key, and the fixed US locale avoids locale-specific
    // case mapping such as the Turkish dotless i.
    val formattedCode = code.trim().toLowerCase(Locale.US)
    val coupon = child(formattedCode, Coupon::class.java)

    // If child returns null, no listener is attached and onResult is never called.
    coupon?.getQuery()?.addListenerForSingleValueEvent(object : ValueEventListener {
      override fun onDataChange(snapshot: DataSnapshot) {
        Log.d(tag, "Got coupon \"$formattedCode\"")

        if (!snapshot.exists()) {
          onResult(CheckResult.Invalid)
          return
        }

        val couponModel = try {
          FirebaseUtil.deserialize(snapshot, com.cymevik.scoop.models.scoopm.Coupon::class.java)
        } catch (e: Exception) {
          onResult(CheckResult.Error(e))
          return
        }

        // Expiry is checked only after deserialization succeeds, so a malformed coupon reports
        // Error even if it has expired.
        if (couponModel.isExpired) {
          onResult(CheckResult.Expired)
          return
        }

        onResult(CheckResult.Valid(couponModel))
      }

      override fun onCancelled(error: DatabaseError) {
        Log.w(tag, "Error getting coupon \"$formattedCode\"")
        onResult(CheckResult.Error(error.toException()))
      }
    })
  }

  sealed class CheckResult {
    class Valid(val coupon: com.cymevik.scoop.models.scoopm.Coupon): CheckResult()
    object Invalid: CheckResult()
    object Expired: CheckResult()
    class Error(val error: Throwable): CheckResult()
  }

}
