/*
 * Cancels an accepted ride from the on-ride sheet and checks both outcomes. A cancellation after
 * the free window marks the trip canceled by the rider, cancels its payment intent on the backend,
 * records a captured cancellation fee, clears the customer's currentRide and resets home. The
 * expected fee is 2.00 plus 20 % of 25.00, which is 7.00 and is held as 700, and amountCharged is
 * 25 + 7 = 32. When marking the trip canceled fails, the on-ride sheet comes back and the payment
 * intent stays uncanceled.
 */
package com.cymevik.scoop.jobs

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cymevik.scoop.R
import com.cymevik.scoop.fragments.OnRideFragment
import com.cymevik.scoop.references.database.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 12: the rider cancels an accepted ride after the free window. */
class RiderCancelsTest : RideFixtures() {

    @Test fun cancelingAfterTheFreeWindowCancelsTheIntentChargesTheFeeAndClearsTheTrip() {
        acceptedTrip()
        // 3 * 60 * 1000 milliseconds puts confirmation three minutes before now.
        val confirmedAt = System.currentTimeMillis() - 3 * 60 * 1000.0
        write("trips/$uid/$key/confirmedAt", confirmedAt)
        // Waits until the app's own copy of the trip has the new time, so that the cancel sees it.
        waitUntil("confirmed 3 minutes ago") { Database.instance.trips.currentValue.value?.confirmedAt == confirmedAt }
        val intent = trip()["stripePaymentIntentId"] as String

        sheet()!!.requireView().findViewById<View>(R.id.cancelRideButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("trip cleared", 20) { (read("customers/$uid") as Map<*, *>)["currentRide"] == null }

        val trip = trip()
        assertEquals("CANCELED-BY-RIDER", trip["status"])
        assertTrue(trip["canceledAt"] is Number)
        // The capture attempt is refused because the intent was canceled.
        assertTrue(intentCanceled(intent))
        // Minimum fare 25.00: fee 2.00 + 20 %
        assertEquals(listOf(25.0, 700.0, true, 32.0), listOf(trip["estimate"], trip["cancellationFee"], trip["cancellationFeeWasCaptured"], trip["amountCharged"])
            .map { (it as? Number)?.toDouble() ?: it })
        assertNull(sheet())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.whereToButton).visibility)
    }

    @Test fun aFailedCancellationKeepsTheRideAndItsPaymentIntent() {
        acceptedTrip()
        val intent = trip()["stripePaymentIntentId"] as String
        // Marking the trip canceled fails: the app has lost its reference to the trip.
        Database.instance.trips.currentReference.value = null
        sheet()!!.requireView().findViewById<View>(R.id.cancelRideButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The sheet returning to OnRideFragment shows that the failed cancel has been handled.
        waitUntil("ride sheet back", 20) { sheet() is OnRideFragment }
        // The backend doesn't report this intent as canceled.
        assertFalse(intentCanceled(intent))
    }
}
