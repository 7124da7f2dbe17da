/*
 * Wraps Android alert dialogs and the phone dialer behind static calls that accept a nullable
 * Context. The alert overloads form a chain: each shorter one fills its next parameter with null
 * and forwards, until the full form at the bottom builds and shows the dialog. Each button is a
 * pair of a string resource id and an optional click listener.
 */
package com.cymevik.scoop.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.cymevik.scoop.R

object ContextUtil {
    @JvmStatic
    fun alert(context: Context?, title: String, message: String? = null, positiveButtonListener: DialogInterface.OnClickListener? = null) {
        alert(
            context = context,
            title = title,
            message = message,
            positiveButton = R.string.text_ok to positiveButtonListener
        )
    }

    @JvmStatic
    fun alert(context: Context?, title: String, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?) {
        // Every argument is named here, so this call reaches the full form with every optional
        // part left out.
        alert(
            context = context,
            title = title,
            positiveButton = positiveButton,
            message = null,
            negativeButton = null,
            neutralButton = null,
            iconId = null,
            onCancelListener = null
        )
    }

    @JvmStatic
    fun alert(context: Context?, title: String) {
        // The cast chooses the overload taking a click listener; a bare null would match both the
        // listener and the Pair forms and not compile.
        alert(context, title, null, null as DialogInterface.OnClickListener?)
    }

    @JvmStatic
    fun alert(context: Context?, title: String, message: String?) {
        alert(context, title, message, null as DialogInterface.OnClickListener?)
    }

    @JvmStatic
    fun alert(context: Context?, title: String, message: String?, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?) {
        alert(context, title, message, positiveButton, null)
    }

    @JvmStatic
    fun alert(context: Context?, title: String, message: String?, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?,
              negativeButton: Pair<Int, DialogInterface.OnClickListener?>?) {
        alert(context, title, message, positiveButton, negativeButton, null)
    }

    @JvmStatic
    fun alert(context: Context?, title: String, message: String?, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?,
              negativeButton: Pair<Int, DialogInterface.OnClickListener?>?, neutralButton: Pair<Int, DialogInterface.OnClickListener?>?) {
        alert(context, title, message, positiveButton, negativeButton, neutralButton, null)
    }

    @JvmStatic
    fun alert(context: Context?, title: String, message: String?, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?,
              negativeButton: Pair<Int, DialogInterface.OnClickListener?>?, neutralButton: Pair<Int, DialogInterface.OnClickListener?>?,
              iconId: Int?) {
        alert(context, title, message, positiveButton, negativeButton, neutralButton, iconId, null)
    }

    /**
     * A null listener in a pair still gives a button, and pressing it just dismisses the dialog.
     */
    @JvmStatic
    fun alert(context: Context?, title: String, message: String? = null, positiveButton: Pair<Int, DialogInterface.OnClickListener?>?,
              negativeButton: Pair<Int, DialogInterface.OnClickListener?>? = null, neutralButton: Pair<Int, DialogInterface.OnClickListener?>? = null,
              iconId: Int? = null, onCancelListener: DialogInterface.OnCancelListener? = null) {

        // A null context makes the call a silent no-op.
        if (context != null) {
            // All dialog building is handed to onMain as a block instead of running inline.
            onMain {
                // The positive button is always set: with no pair it reads R.string.text_ok and
                // has no listener, so alert(ctx, "Saved") shows one OK button.
                val builder = AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton?.first ?: R.string.text_ok, positiveButton?.second)

                // The negative button, neutral button, icon and cancel hook are added only when
                // given.
                negativeButton?.let { builder.setNegativeButton(it.first, it.second) }
                neutralButton?.let { builder.setNeutralButton(it.first, it.second) }
                iconId?.let { builder.setIcon(it) }
                onCancelListener?.let { builder.setOnCancelListener(it) }

                builder.create()
                builder.show()
            }
        }
    }

    @JvmStatic
    fun call(context: Context?, number: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // number goes into the URI unencoded, so "555 0100" becomes tel:555 0100. A null context
        // does nothing.
        context?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }
}
