@file:JvmName("ContextUtilKt")

package com.cymevik.scoop.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the dialer with a given number by starting an intent.
 */
fun Context.call(number: String) {
    ContextUtil.call(this, number)
}

/**
 * Shows an alert with an OK button, as ContextUtil.alert does.
 */
fun Context.alert(title: String, message: String?) {
    ContextUtil.alert(this, title, message)
}

/**
 * Checks to see if there is a valid email [Activity] and opens it if there is, returning true if
 * there is, false otherwise.
 *
 * @param addresses To whom you would like to send the email.
 * @param subject An optional subject to add to the email.
 */
@JvmOverloads
fun Context.startEmailActivity(addresses: Array<String>, subject: String? = null) : Boolean {
    // SENDTO with a bare "mailto:" URI limits matches to email apps, while the recipients go in
    // EXTRA_EMAIL instead.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.setData(Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, addresses)
    subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }

    // With no matching app nothing is started, so callers should handle false.
    return if (intent.resolveActivity(this.packageManager) != null) {
        startActivity(intent)
        true
    } else {
        false
    }
}

fun Context.pixels(dp: Double): Double {
    // With density 2.0, 16 dp gives 32.0 pixels, unrounded.
    return dp * resources.displayMetrics.density
}
