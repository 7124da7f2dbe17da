package com.cymevik.scoop.jobs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.activities.home.HomeActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** Job 19: the minimum build check at start asks an older build (this app is build 43) to update. */
@Config(shadows = [BuildCheckTest.PlayStore::class])
class BuildCheckTest : AppTest() {

    /**
     * Robolectric has no Play Store, so the real update manager fails its task (InstallException -9)
     * and the check ends in ERROR. Play Core's own fake stands in for a store that offers no update.
     */
    @Implements(AppUpdateManagerFactory::class)
    class PlayStore {
        companion object {
            @JvmStatic @Implementation fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context)
        }
    }

    private fun homeWithMinimumBuild(build: Int): HomeActivity {
        signedInRider()
        deviceAt()
        FirebaseDatabase.getInstance().getReference("buildInfo/minimumBuildNumber/android").setValue(build)
        return home().get()
    }

    @Test fun currentBuildIsNotAskedToUpdate() {
        homeWithMinimumBuild(43)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun olderBuildIsAskedToUpdate() {
        val home = homeWithMinimumBuild(44)
        waitUntil("update alert") { ShadowDialog.getLatestDialog() != null }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.startsWith("You're using an older version"))
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.cymevik.scoop", store.dataString)
    }
}
