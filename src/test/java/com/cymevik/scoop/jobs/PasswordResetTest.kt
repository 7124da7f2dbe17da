/*
 * Walks the forgotten-password path from the login screen. An email with no account is refused
 * with a toast and opens no screen. A known email opens the confirmation screen, which names that
 * address, and its button goes back to login with FLAG_ACTIVITY_CLEAR_TOP. The rider is created
 * and then signed out first, so that EMAIL has an account but nobody is signed in. Last, it checks
 * that the reset screen's up arrow leads to login.
 */
package com.cymevik.scoop.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LoginActivity
import com.cymevik.scoop.activities.PasswordResetActivity
import com.cymevik.scoop.activities.PasswordResetConfirmationActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 4: "forgot password" from login, an unknown email refused, the reset sent, back to login; the reset screen's up arrow leads to login too. */
class PasswordResetTest : AppTest() {

    @Test fun resetRefusesAnUnknownEmailThenReturnsToLogin() {
        signedInRider()
        FirebaseAuth.getInstance().signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.forgotPasswordButton).performClick()
        val reset = next(login, PasswordResetActivity::class.java)
        // The reset screen's email field carries the id codeEditText.
        val email = reset.findViewById<EditText>(R.id.codeEditText)
        val send = reset.findViewById<View>(R.id.nextButton)

        email.setText("nobody@example.com"); send.performClick()
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, the password reset failed"))
        // nextStartedActivity is null, so the refusal started no screen.
        assertNull(shadowOf(reset).nextStartedActivity)

        email.setText(EMAIL); send.performClick()
        waitUntil("confirmation") { shadowOf(reset).peekNextStartedActivity() != null }
        val confirmation = next(reset, PasswordResetConfirmationActivity::class.java)
        assertEquals("We sent a link to reset your password to $EMAIL.", confirmation.findViewById<TextView>(R.id.resetConfirmationLabel).text.toString())
        confirmation.findViewById<View>(R.id.nextButton).performClick()
        val back = shadowOf(confirmation).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // The flag is tested with a bitwise and, so other flags on the intent don't affect the
        // check.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // The tap is handled only when the manifest names a parent; Android's own navigateUpTo,
        // which Robolectric doesn't carry out, then brings that parent forward.
        assertTrue(shadowOf(reset).clickMenuItem(android.R.id.home))
        assertEquals(LoginActivity::class.java.name, reset.supportParentActivityIntent!!.component!!.className)
    }
}
