package com.cymevik.scoop.jobs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.AboutActivity
import com.cymevik.scoop.activities.HelpActivity
import com.cymevik.scoop.activities.LoginActivity
import com.cymevik.scoop.activities.TripsActivity
import com.cymevik.scoop.settings.EmergencyContactsActivity
import com.cymevik.scoop.settings.SettingsActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.instabug.library.Instabug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 18: the home screen's drawer and what each of its items opens. */
class DrawerTest : AppTest() {

    @Test fun drawerItemsOpenTheirScreens() {
        signedInRider()
        deviceAt()
        val home = home().get()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Nothing is drawn here, so the drawer's slide is stepped as each drawn frame would step it.
        val slide = { repeat(60) { drawer.computeScroll(); shadowOf(home.mainLooper).idleFor(Duration.ofMillis(16)) } }
        /** Opens the drawer with the toolbar's menu button, then taps the item. */
        fun choose(item: Int) {
            shadowOf(home).clickMenuItem(android.R.id.home); slide()
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            menu.performIdentifierAction(item, 0); slide()
        }

        choose(R.id.menu_item_trips); next(home, TripsActivity::class.java)
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START))
        choose(R.id.menu_item_panic_button); next(home, EmergencyContactsActivity::class.java)
        choose(R.id.menu_item_help); next(home, HelpActivity::class.java)
        choose(R.id.menu_item_settings); next(home, SettingsActivity::class.java)
        choose(R.id.menu_item_about); next(home, AboutActivity::class.java)

        // Report a problem: the report prompt shows once the drawer has closed.
        val shown = Instabug.getShowCount()
        choose(R.id.menu_report_problem)
        assertEquals(shown + 1, Instabug.getShowCount())
        assertNull(shadowOf(home).nextStartedActivity)

        // Become a driver: a toast without a browser, the drivers' page with one.
        choose(R.id.menu_item_become_a_driver)
        assertEquals("Please go to drivers.rideshare.example. Thanks!", ShadowToast.getTextOfLatestToast())
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://drivers.rideshare.example/"))
        shadowOf(app.packageManager).addResolveInfoForIntent(page,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser.example"; name = "browser.example.Main" } })
        choose(R.id.menu_item_become_a_driver)
        assertEquals(page.data, shadowOf(home).nextStartedActivity.data)

        // Sign out: the auth listener opens login and home closes.
        choose(R.id.menu_item_sign_out)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(home.isFinishing)
        next(home, LoginActivity::class.java)
    }
}
