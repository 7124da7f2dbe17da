/*
 * Registers a new rider through every screen from login to home and checks the saved profile, then
 * checks that a wrong phone code is refused. Each screen is reached with next() from the one
 * before, and every step's button shares the id nextButton, which the helpers rely on. The account
 * is created at the credentials step, so its uid is known before the phone steps, and the profile
 * is read once the confirmation step has opened home. The second test builds the confirmation
 * screen directly with a RegInfo extra and checks that a refused code leaves the existing profile
 * unchanged.
 */
package com.cymevik.scoop.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.LoginActivity
import com.cymevik.scoop.activities.RegCellPhoneActivity
import com.cymevik.scoop.activities.RegConfirmPhoneActivity
import com.cymevik.scoop.activities.RegCredentialsActivity
import com.cymevik.scoop.activities.RegFirstNameActivity
import com.cymevik.scoop.activities.RegLastNameActivity
import com.cymevik.scoop.activities.home.HomeActivity
import com.cymevik.scoop.models.registration.RegInfo
import com.cymevik.scoop.services.DataService
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** Job 3: registration from the login screen to home, and a wrong code refused. */
class RegisterTest : AppTest() {

    /**
     * Helpers usable on any screen: type sets a field by id, and next presses the screen's
     * nextButton.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.next() = findViewById<View>(R.id.nextButton).performClick()

    @Test fun registerWritesTheProfileAndOpensHome() {
        deviceAt()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.registerButton).performClick()
        val first = next(login, RegFirstNameActivity::class.java)
        first.type(R.id.editTextFirstName, "Ada"); first.next()
        val last = next(first, RegLastNameActivity::class.java)
        last.type(R.id.editTextLastName, "Lovelace"); last.next()
        val credentials = next(last, RegCredentialsActivity::class.java)
        credentials.type(R.id.editTextEmail, EMAIL); credentials.type(R.id.reauthPasswordET, PASSWORD); credentials.next()
        // Account creation is asynchronous; a started activity marks it as done, and only then is
        // currentUser read.
        waitUntil("account") { shadowOf(credentials).peekNextStartedActivity() != null }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val phone = next(credentials, RegCellPhoneActivity::class.java)
        phone.type(R.id.editTextPhone, "(704) 555-0199"); phone.next()
        waitUntil("code sent") { shadowOf(phone).peekNextStartedActivity() != null }
        // The sent code is looked up by PHONE, so the formatted number typed above must have been
        // sent to as PHONE for this lookup and the profile check to match.
        val code = StandIns.sentCode(PHONE)
        assertNotNull(code)
        val confirm = next(phone, RegConfirmPhoneActivity::class.java)
        confirm.type(R.id.editTextConfirmation, code!!); confirm.next()
        waitUntil("home") { shadowOf(confirm).peekNextStartedActivity() != null }

        val profile = read("customers/$uid") as Map<*, *>
        assertEquals(listOf("Ada", "Lovelace", PHONE), listOf(profile["firstName"], profile["lastName"], profile["cellphone"]))
        val home = next(confirm, HomeActivity::class.java)
        assertFalse(home.isFinishing)
    }

    @Test fun wrongCodeIsRefused() {
        signedInRider()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val number = "+17045550123"
        // The callback is ignored; the wait below polls for the sent code instead.
        DataService.instance.sendVerificationToPhone(number) { _, _ -> }
        waitUntil("code sent") { StandIns.sentCode(number) != null }
        // Adding one and wrapping at a million gives a different six-digit code: 123456 becomes
        // 123457, and 999999 becomes 000000.
        val wrong = "%06d".format((StandIns.sentCode(number)!!.toInt() + 1) % 1000000)
        val info = RegInfo().apply { firstName = "Ada"; cellNumber = number }
        val confirm = Robolectric.buildActivity(RegConfirmPhoneActivity::class.java,
            Intent(app, RegConfirmPhoneActivity::class.java).putExtra("regInfo", info)).setup().get()
        confirm.type(R.id.editTextConfirmation, wrong); confirm.next()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sorry, that code is not valid", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(confirm).nextStartedActivity)
        // The first name written by signedInRider is unchanged, so the refusal wrote nothing to
        // the profile.
        assertEquals("Riley", read("customers/$uid/firstName"))
    }
}
