package com.cymevik.scoop

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cymevik.scoop.activities.home.HomeActivity
import com.cymevik.scoop.stores.NewTripStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.stripe.android.Stripe
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandIns

/**
 * Runs each test against the stand-ins: the stand-in server with the seeded database, no signed-in
 * rider, an unpaid Stripe. Helpers drive the app the way a rider does and wait for its answers.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val EMAIL = "rider@example.com"
        const val PASSWORD = "secret123"
        const val PHONE = "+17045550199"
        const val LATITUDE = 35.2271
        const val LONGITUDE = -80.8431

        /** Before the first Application.onCreate, which reads the address settings. */
        @JvmStatic @BeforeClass fun standIns() { StandIns.start() }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun resetStandIns() {
        FirebaseAuth.reset()
        StandIns.start()
        NewTripStore.instance.newTrip.value = null
        idle()
    }

    private val homes = ArrayList<ActivityController<HomeActivity>>()

    /** Closes the screens a test opened, so their observers of the app's stores stop; unpaid again. */
    @After fun closeHomes() {
        homes.forEach { runCatching { it.pause().stop().destroy() } }
        Stripe.paid = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the app's background requests run until the condition holds. */
    fun waitUntil(what: String = "condition", seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /** A registered rider with a customer profile, signed in. */
    fun signedInRider(profile: Map<String, Any?> = emptyMap()): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(EMAIL, PASSWORD)
        val uid = auth.currentUser!!.uid
        FirebaseDatabase.getInstance().getReference("customers/$uid").setValue(mapOf(
            "firstName" to "Riley", "lastName" to "Rider", "email" to EMAIL, "phone" to PHONE, "cellphone" to PHONE
        ) + profile)
        idle()
        return uid
    }

    /** The device's position, with location permission granted. */
    fun deviceAt(latitude: Double = LATITUDE, longitude: Double = LONGITUDE) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
        }
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        shadowOf(manager).simulateLocation(location)
    }

    fun home(): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes += it; idle() }

    /** Opens the activity that the given one started last. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> next(from: Activity, type: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("Nothing started from ${from.javaClass.simpleName}")
        if (intent.component?.className != type.name) throw AssertionError("Started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** The database's value at the path, as a plain tree. */
    fun read(path: String): Any? {
        var value: Any? = null
        var done = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; done = true }
            override fun onCancelled(error: DatabaseError) { done = true }
        })
        waitUntil("read of $path") { done }
        return value
    }
}
