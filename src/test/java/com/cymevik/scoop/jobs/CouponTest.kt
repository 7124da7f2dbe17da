/*
 * Checks the coupon field on the trip-options sheet shown after plannedTrip. Each code is typed
 * and then sent with an Enter key-up. The result is read from alert dialogs, from the second row's
 * price and before-discount views, and from the estimate in NewTripStore after the request. The
 * second test checks that the sheet picks up a card chosen through StripeStore while its view was
 * detached. It also checks that closing the sheet during a code check leaves no sheet behind.
 */
package com.cymevik.scoop.jobs

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.R
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.stores.NewTripStore
import com.cymevik.scoop.stores.StripeStore
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.NumberFormat

/** Job 7: a coupon code in the trip options: invalid and expired codes refused, a valid one discounts the price. */
class CouponTest : RideFixtures() {

    @Test fun invalidAndExpiredCodesAreRefusedAndAValidOneDiscountsThePrice() {
        plannedTrip()
        val view = sheet()!!.requireView()
        // Child 1 is the second laid-out row; the request below ties it to TripType.SCOOP_XL.
        val row = view.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        val price = row.findViewById<TextView>(R.id.priceTextView)
        val before = row.findViewById<TextView>(R.id.priceBeforeDiscountTextView)
        // Kept as shown text so later comparisons use the same currency format.
        val fare = price.text.toString()
        val code = view.findViewById<TextInputEditText>(R.id.couponEditText)
        fun enter(text: String, alert: String?) {
            // Clears earlier dialogs so a leftover alert can't satisfy the wait.
            ShadowDialog.reset()
            code.setText(text)
            code.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            // A null alert skips the wait, leaving the caller to check success; otherwise any text
            // in the latest dialog's window must contain the message.
            if (alert != null) waitUntil(alert) { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.contains(alert) == true }
        }

        enter("nosuch", "Invalid coupon code")
        enter("expired10", "That coupon code is no longer valid")
        // Refused codes leave the price as it was and the before-discount view hidden.
        assertEquals(fare, price.text.toString())
        assertEquals(View.GONE, before.visibility)

        // Codes are matched trimmed and in lower case; save20 takes 20 % off
        enter(" SAVE20 ", null)
        waitUntil("discount") { before.visibility == View.VISIBLE }
        val money = NumberFormat.getCurrencyInstance()
        assertEquals(fare, before.text.toString())
        // Fare × 80, rounded, then ÷ 100 gives the price to the cent: a 12.35 fare gives 988.0, so
        // 9.88, compared with zero tolerance.
        assertEquals(Math.round(money.parse(fare).toDouble() * 80) / 100.0, money.parse(price.text.toString()).toDouble(), 0.0)
        // A valid code raises no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // The rider picks that type and requests: the trip carries the discounted price
        row.performClick()
        request()
        waitUntil("estimate") { NewTripStore.instance.newTrip.value?.estimate != null }
        assertEquals(TripType.SCOOP_XL, NewTripStore.instance.newTrip.value!!.type)
        // The estimate must equal the discounted price, not the fare.
        assertEquals(money.parse(price.text.toString()).toDouble(), NewTripStore.instance.newTrip.value!!.estimate!!, 0.0)
    }

    @Test fun theOptionsOutliveTheirViewAndALeaveDuringACheck() {
        plannedTrip()
        val options = sheet()!!
        // A card chosen while the view is gone shows in the new view.
        home.supportFragmentManager.beginTransaction().detach(options).commitNow()
        // The card is added while the view is detached; the callback is ignored because the
        // selected payment method is what gets checked.
        StripeStore.instance.createPaymentMethodAndAttachToCustomer(PaymentMethodCreateParams.create(Card.create("5555555555554444", 6, 2031, "321"))) { _, _ -> }
        waitUntil("mastercard chosen") { StripeStore.instance.selectedPaymentMethod.value?.card?.last4 == "4444" }
        home.supportFragmentManager.beginTransaction().attach(options).commitNow(); idle()
        // The new view built by attach must show the store's current selection.
        assertEquals("MASTERCARD ending in 4444", options.requireView().findViewById<TextView>(R.id.cardNameTextView).text.toString())

        // The rider closes the options while a code is checked.
        val code = options.requireView().findViewById<TextInputEditText>(R.id.couponEditText)
        code.setText("save20")
        code.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // No idle runs between Enter and close, so the close happens while the check is in flight;
        // the idle after it lets any pending result arrive.
        options.requireView().findViewById<View>(R.id.closeButton).performClick()
        idle()
        assertNull(sheet())
    }
}
