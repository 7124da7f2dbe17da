package com.cymevik.scoop.jobs

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.R
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.stores.NewTripStore
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.NumberFormat

/** Job 7: a coupon code in the trip options: invalid and expired codes refused, a valid one discounts the price. */
class CouponTest : RideFixtures() {

    @Test fun invalidAndExpiredCodesAreRefusedAndAValidOneDiscountsThePrice() {
        plannedTrip()
        val view = sheet()!!.requireView()
        val row = view.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        val price = row.findViewById<TextView>(R.id.priceTextView)
        val before = row.findViewById<TextView>(R.id.priceBeforeDiscountTextView)
        val fare = price.text.toString()
        val code = view.findViewById<TextInputEditText>(R.id.couponEditText)
        fun enter(text: String, alert: String?) {
            ShadowDialog.reset()
            code.setText(text)
            code.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            if (alert != null) waitUntil(alert) { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.contains(alert) == true }
        }

        enter("nosuch", "Invalid coupon code")
        enter("expired10", "That coupon code is no longer valid")
        assertEquals(fare, price.text.toString())
        assertEquals(View.GONE, before.visibility)

        // Codes are matched trimmed and in lower case; save20 takes 20 % off
        enter(" SAVE20 ", null)
        waitUntil("discount") { before.visibility == View.VISIBLE }
        val money = NumberFormat.getCurrencyInstance()
        assertEquals(fare, before.text.toString())
        assertEquals(Math.round(money.parse(fare).toDouble() * 80) / 100.0, money.parse(price.text.toString()).toDouble(), 0.0)
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // The rider picks that type and requests: the trip carries the discounted price
        row.performClick()
        request()
        waitUntil("estimate") { NewTripStore.instance.newTrip.value?.estimate != null }
        assertEquals(TripType.SCOOP_XL, NewTripStore.instance.newTrip.value!!.type)
        assertEquals(money.parse(price.text.toString()).toDouble(), NewTripStore.instance.newTrip.value!!.estimate!!, 0.0)
    }
}
