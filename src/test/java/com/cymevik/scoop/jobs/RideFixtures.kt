/*
 * Builds a rider's trip up to a chosen stage so that ride tests start from it: plannedTrip first,
 * then placedTrip on top of it, then acceptedTrip on top of that. plannedTrip sets home, uid and
 * key, which the other helpers read, so it must run before sheet, map, trip or request. The app's
 * bottom sheet is found by its BOTTOM_SHEET tag, and dialogs and the map are read through
 * Robolectric. intentCanceled asks the backend directly about a payment intent's state.
 */
package com.cymevik.scoop.jobs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.home.HomeActivity
import com.cymevik.scoop.fragments.OnRideFragment
import com.cymevik.scoop.fragments.TripOptionsFragment
import com.cymevik.scoop.stores.NewTripStore
import com.cymevik.scoop.stores.StripeStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.firebase.database.FirebaseDatabase
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A rider's trip at each stage: planned (trip options shown), placed (paid, drivers invited), accepted. */
abstract class RideFixtures : AppTest() {
    /**
     * Fixed places for trips, used as the pickup and the default drop-off.
     */
    companion object {
        val UPTOWN = Place("clt-01", "100 N Tryon St", "100 N Tryon St, Charlotte, NC 28202, USA", LatLng(35.2277, -80.8425))
        val SOUTH_END = Place("clt-09", "1300 South Blvd", "1300 South Blvd, Charlotte, NC 28203, USA", LatLng(35.2096, -80.8593))
    }

    /**
     * Set by plannedTrip; reading them before it has run throws.
     */
    lateinit var home: HomeActivity
    lateinit var uid: String
    lateinit var key: String

    /**
     * Null when no sheet is shown.
     */
    fun sheet(): Fragment? = home.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET")

    /**
     * Collects text depth-first through the view tree in child order; views that are neither a
     * TextView nor a ViewGroup add nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the latest dialog shown (the app's alerts are AppCompat ones). */
    fun alert(): List<String> = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }.orEmpty()

    fun map(): GoogleMap {
        var map: GoogleMap? = null
        (home.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync's callback runs only once the looper idles, so map is set before it is
        // returned.
        idle()
        return map!!
    }

    /**
     * The trip is stored under the rider's uid and then the trip key.
     */
    fun trip(): Map<*, *> = read("trips/$uid/$key") as Map<*, *>

    /**
     * Idles after the write so that listeners have run when it returns.
     */
    fun write(path: String, value: Any?) { FirebaseDatabase.getInstance().getReference(path).setValue(value); idle() }

    /** Whether the backend's payment intent was canceled: capturing it is then refused. */
    fun intentCanceled(id: String): Boolean {
        // The backend's base URL comes from a system property.
        val url = System.getProperty("scoop.backend.url") + "/api/stripe/payment-intents/$id/capture"
        // A POST with an empty body and no media type.
        val request = Request.Builder().url(url).post(RequestBody.create(null, ByteArray(0))).build()
        // True only when the response text contains that message, so any other response, a
        // successful capture included, gives false.
        return OkHttpClient().newCall(request).execute().body()!!.string().contains("Payment intent is canceled")
    }

    /** Signed in with a card, on the map, a trip from uptown to [to] chosen: its trip options shown. */
    fun plannedTrip(to: Place = SOUTH_END, profile: Map<String, Any?> = emptyMap()) {
        uid = signedInRider(profile)
        deviceAt()
        home = home().get()
        waitUntil("card list") { StripeStore.instance.paymentMethods.value != null }
        // The card expires 12/2030; attaching it makes it the selected payment method, which is
        // what the next wait checks.
        val card = Card.create("4242424242424242", 12, 2030, "123")
        StripeStore.instance.createPaymentMethodAndAttachToCustomer(PaymentMethodCreateParams.create(card)) { _, _ -> }
        waitUntil("card") { StripeStore.instance.selectedPaymentMethod.value != null }
        // The trip is created directly in the store rather than through the picker.
        NewTripStore.instance.createNewTrip(UPTOWN, to) {}
        waitUntil("new trip") { NewTripStore.instance.newTrip.value != null }
        key = NewTripStore.instance.newTrip.value!!.key
        home.findViewById<View>(R.id.whereToButton).performClick()
        // The picker never runs; home receives RESULT_OK with no data for the intent it started,
        // and the trip options show because the trip is already in NewTripStore.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_OK, null)
        waitUntil("trip options") { sheet() is TripOptionsFragment }
    }

    fun request() { sheet()!!.requireView().findViewById<View>(R.id.requestRideButton).performClick() }

    /** The planned trip requested and paid: saved as the current ride, drivers invited. */
    fun placedTrip(profile: Map<String, Any?> = emptyMap()) {
        plannedTrip(profile = profile)
        Stripe.paid = true
        request()
        // Waits for drv-01's invite, which the request tests show is among the drivers invited.
        waitUntil("drivers invited", 20) { read("drivers-available/drv-01/invites/$key") != null }
    }

    /** The driver app accepts the placed trip; the app confirms the driver. */
    fun acceptedTrip(profile: Map<String, Any?> = emptyMap(), driverId: String = "drv-01") {
        placedTrip(profile)
        // Writing true under acceptedInvites plays the part of the driver app accepting.
        write("trips/$uid/$key/acceptedInvites/$driverId", true)
        waitUntil("on-ride sheet") { sheet() is OnRideFragment && trip()["driverId"] == driverId }
    }
}
