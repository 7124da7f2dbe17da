/*
 * Tests the home screen's routing with and without a signed-in rider, and the login form's
 * refusals and success, by building real activities with Robolectric and reading the activity each
 * one starts. The sign-in test goes through FirebaseAuth, so it polls with waitUntil for each
 * asynchronous outcome instead of asserting right after a click.
 */
package com.cymevik.scoop.jobs

import android.widget.Button
import android.widget.EditText
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LoginActivity
import com.cymevik.scoop.activities.home.HomeActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1 and 2: the start sends a signed-out rider to login; email and password sign-in. */
class SignInTest : AppTest() {

    @Test fun signedOutRiderLandsOnLogin() {
        val home = home().get()
        assertTrue(home.isFinishing)
        next(home, LoginActivity::class.java)
    }

    /**
     * With signedInRider and deviceAt called before the home activity is built, it must stay open
     * and start no other activity.
     */
    @Test fun signedInRiderStaysOnTheMap() {
        signedInRider()
        deviceAt()
        val home = home().get()
        assertTrue(!home.isFinishing)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test fun signInRefusesEmptyFieldsAndWrongPasswordThenOpensHome() {
        signedInRider()
        // Signing out right after signedInRider means the form, not a stored session, has to
        // produce the sign-in below.
        FirebaseAuth.getInstance().signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<EditText>(R.id.emailEditText)
        val password = login.findViewById<EditText>(R.id.passwordEditText)
        val signIn = login.findViewById<Button>(R.id.signInButton)

        // With both fields empty, the click sets an error on the email field; idle lets the main
        // looper run before that is checked.
        signIn.performClick(); idle()
        assertNotNull(email.error)

        email.setText(EMAIL); password.setText("wrong-one")
        signIn.performClick()
        // A wrong password is reported by a toast and leaves currentUser null.
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertNull(FirebaseAuth.getInstance().currentUser)

        password.setText(PASSWORD)
        signIn.performClick()
        // The right password finishes login, and the next started activity must be HomeActivity,
        // compared by class name.
        waitUntil("home") { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
