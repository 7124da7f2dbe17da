/*
 * Hides or shows the soft keyboard for an activity through InputMethodManager. hide does nothing
 * when the activity is null.
 */
package com.cymevik.scoop.util

import android.app.Activity
import android.content.Context.INPUT_METHOD_SERVICE
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.cymevik.scoop.R

object KeyboardUtil {

    @JvmStatic
    fun hide(activity: Activity?) {
        val imm = activity?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return

        // When nothing has focus, this falls back to the root view of R.id.view. If neither view
        // exists, it returns without hiding.
        val view = activity.currentFocus
                ?: (activity.findViewById<View>(R.id.view)?.rootView ?: return)

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun show(activity: Activity?, view: View) {
        // Focus is requested first so that showSoftInput targets the view, even if the activity is
        // null.
        view.requestFocus()

        val imm = activity?.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
