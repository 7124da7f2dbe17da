/*
 * Changes the signed-in rider's email and phone from the settings screen. settings opens
 * SettingsActivity and presses one of its buttons, and next picks up the screen that button
 * started. An email change goes through a password dialog: a wrong password and an empty one are
 * each refused with a toast, leaving the screen open and the email unchanged, and only the right
 * one changes the email and closes the screen. A phone change sends a code to the typed number,
 * and once the code is confirmed the number is saved as the customer's cellphone.
 */
package com.cymevik.scoop.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.settings.ChangeEmailActivity
import com.cymevik.scoop.settings.ChangePhoneActivity
import com.cymevik.scoop.settings.ChangePhoneConfirmationActivity
import com.cymevik.scoop.settings.SettingsActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** Job 17: change email after re-entering the password; change phone with a code. */
class SettingsTest : AppTest() {

    /**
     * Each call builds a new SettingsActivity.
     */
    private fun settings(button: Int): Activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        .also { it.findViewById<View>(button).performClick() }

    private fun enterPassword(password: String) {
        // The re-authentication dialog must already be showing; otherwise the cast fails.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.reauthPasswordET)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun changeEmailAfterReenteringThePassword() {
        signedInRider()
        val change = next(settings(R.id.changeEmailButton), ChangeEmailActivity::class.java)
        // The new email goes in the field with the id codeEditText.
        change.findViewById<EditText>(R.id.codeEditText).setText("new@example.com")
        // idle lets the dialog appear before enterPassword looks for it.
        change.findViewById<View>(R.id.nextButton).performClick(); idle()
        enterPassword("wrong-one")
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertEquals("There was an error re-authenticating", ShadowToast.getTextOfLatestToast())
        assertEquals(EMAIL, FirebaseAuth.getInstance().currentUser!!.email)
        assertFalse(change.isFinishing)

        // OK with no password typed is refused with a message.
        change.findViewById<View>(R.id.nextButton).performClick(); idle()
        // An empty password is refused at once, so idling is enough, without a wait.
        enterPassword(""); idle()
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast())
        assertFalse(change.isFinishing)

        change.findViewById<View>(R.id.nextButton).performClick(); idle()
        enterPassword(PASSWORD)
        waitUntil("email changed") { change.isFinishing }
        assertEquals("Email changed", ShadowToast.getTextOfLatestToast())
        assertEquals("new@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test fun changePhoneWithASentCode() {
        val uid = signedInRider()
        val change = next(settings(R.id.changePhoneButton), ChangePhoneActivity::class.java)
        change.findViewById<EditText>(R.id.phoneEditText).setText("704-555-0123")
        change.findViewById<View>(R.id.nextButton).performClick()
        // The change screen finishes once the code has been sent.
        waitUntil("code sent") { change.isFinishing }
        val code = StandIns.sentCode("+17045550123")
        assertNotNull(code)
        val confirm = next(change, ChangePhoneConfirmationActivity::class.java)
        confirm.findViewById<EditText>(R.id.codeEditText).setText(code)
        confirm.findViewById<View>(R.id.nextButton).performClick()
        waitUntil("phone saved") { confirm.isFinishing }
        assertEquals("Phone changed", ShadowToast.getTextOfLatestToast())
        // The typed 704-555-0123 is saved as +17045550123.
        assertEquals("+17045550123", read("customers/$uid/cellphone"))
    }
}
