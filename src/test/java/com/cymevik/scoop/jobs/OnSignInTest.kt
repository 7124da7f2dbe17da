/*
 * Checks what signing in does to a rider's account and what signing out undoes. The first test
 * makes the account, signs out, writes the profile by hand and then signs in through the login
 * form, so each effect observed comes from that sign-in: the push token saved on the customer, a
 * Stripe customer id, an empty card list, and the name and email given to Instabug. The second
 * test signs out and back in through FirebaseAuth, checks that the card list and Instabug email
 * are cleared, and checks that the Stripe customer id survives.
 */
package com.cymevik.scoop.jobs

import android.widget.Button
import android.widget.EditText
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LoginActivity
import com.cymevik.scoop.stores.StripeStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.instabug.library.Instabug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 20: signing in stores the push token, creates the Stripe customer, loads cards, identifies the rider. */
class OnSignInTest : AppTest() {

    @Test fun signInSetsUpTheRider() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(EMAIL, PASSWORD)
        // The uid is read right after the create call, so this relies on currentUser being set by
        // then; signing out follows so that the login screen does the real sign-in.
        val uid = auth.currentUser!!.uid
        auth.signOut()
        FirebaseDatabase.getInstance().getReference("customers/$uid").setValue(mapOf("firstName" to "Riley", "lastName" to "Rider", "cellphone" to PHONE))
        idle()

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(EMAIL)
        login.findViewById<EditText>(R.id.passwordEditText).setText(PASSWORD)
        login.findViewById<Button>(R.id.signInButton).performClick()
        // The card list going from null to a value is what marks sign-in as done here; the
        // customer record is read only after it.
        waitUntil("card list") { StripeStore.instance.paymentMethods.value != null }

        val customer = read("customers/$uid") as Map<*, *>
        assertEquals(listOf(FirebaseMessaging.getInstance().token.result), customer["fcmRegistrationTokens"])
        assertTrue((customer["stripeCustomerId"] as String).startsWith("cus_"))
        assertEquals(emptyList<Any>(), StripeStore.instance.paymentMethods.value)
        assertEquals("Riley Rider", Instabug.getUserName())
        assertEquals(EMAIL, Instabug.getUserEmail())
    }

    @Test fun signOutForgetsTheRiderAndTheNextSignInKeepsTheStripeCustomer() {
        val uid = signedInRider()
        val cards = StripeStore.instance.paymentMethods
        waitUntil("card list") { cards.value != null }
        val stripeId = read("customers/$uid/stripeCustomerId")

        FirebaseAuth.getInstance().signOut(); idle()
        // Signing out sets the card list back to null rather than to an empty list, which is what
        // the wait after the next sign-in tests for.
        assertNull(cards.value)
        assertNull(Instabug.getUserEmail())

        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD)
        waitUntil("card list again") { cards.value != null }
        assertEquals(stripeId, read("customers/$uid/stripeCustomerId"))
        assertEquals(EMAIL, Instabug.getUserEmail())
    }
}
