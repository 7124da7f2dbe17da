/*
 * Runs the end of a ride under Robolectric. A rider with a Stripe customer has a trip written
 * under trips/<uid>/<id>, and each later write to that trip moves the home screen's bottom sheet
 * from on-ride to rating, then tip, then none. The controller field is set only by riderAtHome, so
 * screen, sheet and tap must not be used before it. The first test covers capture of a
 * manual-capture payment intent, driver data in a re-created view, the problem-report email and a
 * thumbs-up. The second covers the custom and percentage tip branches.
 */
package com.cymevik.scoop.jobs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.home.HomeActivity
import com.cymevik.scoop.fragments.CustomTipFragment
import com.cymevik.scoop.fragments.OnRideFragment
import com.cymevik.scoop.fragments.RateDriverFragment
import com.cymevik.scoop.fragments.TipFragment
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.stripe.android.Stripe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** Job 14: the trip completes, the charge is captured, the rider rates the driver and tips. */
class CompleteTripTest : AppTest() {

    /**
     * Shorthand for a database reference at a slash-separated path; every write below goes through
     * it.
     */
    private fun db(path: String) = FirebaseDatabase.getInstance().getReference(path)

    /** Form POST to the stand-in backend's Stripe endpoints; the answer's body, also for errors. */
    private fun stripeApi(path: String, form: String): String {
        // path is appended as is, so any separator must already be in the property value or in the
        // path.
        val c = URL(System.getProperty("scoop.stripe.backend.url") + path).openConnection() as HttpURLConnection
        // doOutput must be true before outputStream is requested, or HttpURLConnection throws a
        // ProtocolException.
        c.requestMethod = "POST"; c.doOutput = true
        // use closes the stream, which ends the request body before responseCode is read.
        c.outputStream.use { it.write(form.toByteArray()) }
        // Codes of 400 and up are read from errorStream, since inputStream would throw; this lets
        // the capture check below match a failure message.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /**
     * Null until riderAtHome runs; screen unwraps it with !!, so screen, sheet and tap throw
     * before that call.
     */
    private var controller: ActivityController<HomeActivity>? = null
    /**
     * A getter, so it always reads the activity of the current controller.
     */
    private val screen get() = controller!!.get()

    /** A rider whose Stripe customer the app has made on sign-in, with the home screen open. */
    private fun riderAtHome(): String {
        // Order matters: sign in, set the device location, wait for stripeCustomerId, and only
        // then build home, so the screen starts with the customer already stored.
        val uid = signedInRider()
        deviceAt()
        waitUntil("Stripe customer") { read("customers/$uid/stripeCustomerId") != null }
        controller = home()
        return uid
    }

    /**
     * Replaces the whole trip node at that id; intentId defaults to null, so the tip test's trips
     * carry no payment intent.
     */
    private fun placeTrip(uid: String, id: String, status: String, intentId: String? = null) {
        // The estimate of 23.4 is the base for the 15 % tip: 23.4 × 0.15 = 3.51.
        db("trips/$uid/$id").setValue(mapOf("status" to status, "type" to "scoopM", "estimate" to 23.4, "customerId" to uid,
            "driverId" to "drv-01", "stripePaymentMethodId" to "pm_card", "stripePaymentIntentId" to intentId,
            "fromCoordinate" to listOf(LATITUDE, LONGITUDE), "toCoordinate" to listOf(35.2102, -80.8579), "createdAt" to 1.7e12))
        // The tests watch currentRide become null as the sign that the trip was cleared.
        db("customers/$uid/currentRide").setValue(id)
    }

    /**
     * Looked up afresh on each call; null means no sheet is shown.
     */
    private fun sheet(): Fragment? = screen.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET")

    /**
     * Idles after the click so its effects, such as a new sheet, apply before the next check;
     * throws if no sheet is shown.
     */
    private fun tap(id: Int) { sheet()!!.requireView().findViewById<View>(id).performClick(); idle() }

    @Test fun completedTripCapturesChargeAndRatesDriver() {
        val uid = riderAtHome()
        val customer = read("customers/$uid/stripeCustomerId") as String
        // A 2340-cent manual-capture intent for the rider's customer; its pi_ id is pulled from
        // the JSON reply, and !! fails the test if none is found.
        val intentId = Regex("\"id\":\"(pi_\\w+)\"").find(stripeApi("payment-intents", "amount=2340&capture_method=manual&currency=usd&customer_id=$customer"))!!.groupValues[1]
        // The rating check below expects the bytes stored at profiles/drv-01 to appear as a
        // BitmapDrawable.
        FirebaseStorage.put("profiles/drv-01", Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        // STARTED brings up the on-ride sheet first, so COMPLETED below arrives as a status change
        // on a trip already shown.
        placeTrip(uid, "trip1", "STARTED", intentId)
        waitUntil("on-ride sheet") { sheet() is OnRideFragment }

        db("trips/$uid/trip1/status").setValue("COMPLETED")
        waitUntil("rating sheet") { sheet() is RateDriverFragment }
        // The first view is kept; after the re-creation below it must keep the old name.
        val rating = sheet()!!.requireView()
        waitUntil("driver name and photo") {
            rating.findViewById<TextView>(R.id.textViewDriverName).text.toString() == "Marcus Hill" &&
                rating.findViewById<ImageView>(R.id.driverImageView).drawable is BitmapDrawable
        }
        // Its view made anew: only the new view follows the driver.
        val fragment = sheet()!!
        // commitNow applies each step at once: detach destroys the view and attach builds a new
        // one for the same fragment.
        screen.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        db("drivers/drv-01/firstName").setValue("Marc")
        waitUntil("new view renamed") { fragment.requireView().findViewById<TextView>(R.id.textViewDriverName).text.toString() == "Marc Hill" }
        // The old view still shows the original full name, so its listener is gone.
        assertEquals("Marcus Hill", rating.findViewById<TextView>(R.id.textViewDriverName).text.toString())
        waitUntil("charge captured") { read("trips/$uid/trip1/mainChargeWasCaptured") == true }
        // A second capture of the same intent must fail with the already-succeeded message, which
        // proves the first capture happened.
        assertTrue(stripeApi("payment-intents/$intentId/capture", "").contains("Payment intent is succeeded"))

        // Report a problem: a toast without an email app, the email with one.
        tap(R.id.reportProblemButton)
        // No activity resolves the mailto SENDTO intent yet, so a toast appears instead.
        assertEquals("Unable to send feedback message. No email apps are available", ShadowToast.getTextOfLatestToast())
        // Registers a resolver for exactly that intent, so the second tap finds an email app.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "mail.example.Compose" } })
        tap(R.id.reportProblemButton)
        val email = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // EXTRA_EMAIL is read as a String array, the form that extra takes.
        assertArrayEquals(arrayOf("support@rideshare.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))

        tap(R.id.thumbsUpButton)
        // thumbsUp reaches 121 while thumbsDown stays at 3.
        waitUntil("thumbs up counted") { read("drivers/drv-01/rating/thumbsUp") == 121L }
        assertEquals(3L, read("drivers/drv-01/rating/thumbsDown"))
        // Rating moves the sheet straight to tipping.
        assertTrue(sheet() is TipFragment)

        tap(R.id.noTipButton)
        waitUntil("trip cleared") { read("customers/$uid/currentRide") == null && sheet() == null }
        // No tip also leaves no tip node on the trip.
        assertNull(read("trips/$uid/trip1/tip"))
    }

    @Test fun tipBranches() {
        val uid = riderAtHome()

        // Custom tip: under 50 cents is refused, 0 is no tip and clears the trip.
        placeTrip(uid, "trip1", "COMPLETED")
        waitUntil("rating sheet") { sheet() is RateDriverFragment }
        // Skip goes to the tip sheet without rating.
        tap(R.id.skipButton)
        tap(R.id.customTipButton)
        assertTrue(sheet() is CustomTipFragment)
        val amount = sheet()!!.requireView().findViewById<EditText>(R.id.tipEditText)
        // 0.3 is 30 cents, under the 50-cent floor: a toast, and the sheet stays.
        amount.setText("0.3")
        tap(R.id.nextButton)
        assertEquals("Tip must be at least 50 cents", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet() is CustomTipFragment)
        // 0 is not refused like amounts under 50 cents; it counts as no tip.
        amount.setText("0")
        tap(R.id.nextButton)
        waitUntil("trip cleared") { read("customers/$uid/currentRide") == null && sheet() == null }
        assertNull(read("trips/$uid/trip1/tip"))

        // 15 % of 23.40, paid: 3.51 written on the trip, which is then cleared.
        Stripe.paid = true
        placeTrip(uid, "trip2", "COMPLETED")
        waitUntil("rating sheet") { sheet() is RateDriverFragment }
        tap(R.id.skipButton)
        // 15 % of 23.4 is 3.51 exactly, so no rounding enters the expected tip.
        tap(R.id.fifteenPercentButton)
        waitUntil("tip paid and trip cleared") { read("customers/$uid/currentRide") == null && sheet() == null }
        // Only tip and tipWasCaptured are compared, so other trip fields do not affect the check.
        assertEquals(mapOf("tip" to 3.51, "tipWasCaptured" to true),
            (read("trips/$uid/trip2") as Map<*, *>).filterKeys { it == "tip" || it == "tipWasCaptured" })
    }
}
