/*
 * Drives the payment options screen through card entry, listing, deletion and selection, reading
 * results both from the screen and from StripeStore's paymentMethods and selectedPaymentMethod.
 * Each open() builds a fresh screen, so its list reflects the store at that moment. Adding or
 * picking a card finishes the screen and saves that card as lastStripePaymentMethodId on the
 * customer. The second test checks that a destroyed screen stops updating its list when the store
 * changes.
 */
package com.cymevik.scoop.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.PaymentOptionsActivity
import com.cymevik.scoop.stores.StripeStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 8: payment methods: add a card (each refusal), list, delete, select. */
class PaymentMethodsTest : AppTest() {

    /**
     * Builds, starts and resumes a new screen, then idles so that its first list load has run.
     */
    private fun open() = Robolectric.buildActivity(PaymentOptionsActivity::class.java).setup().get().also { idle() }

    private fun PaymentOptionsActivity.add(number: String, expiry: String, cvc: String) {
        val form = findViewById<ViewGroup>(R.id.cardWidget)
        // Fills the card widget by child position, with 0 as the number, 1 as the expiry and 2 as
        // the CVC, so it depends on the widget keeping that order.
        listOf(number, expiry, cvc).forEachIndexed { i, text -> (form.getChildAt(i) as EditText).setText(text) }
        findViewById<View>(R.id.addCardButton).performClick()
    }

    /** Each row's title, expiry and whether its check mark shows. */
    private fun PaymentOptionsActivity.rows() = findViewById<ListView>(R.id.cardsListView).let { list ->
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            // getView is called with no recycled view, so each row is inflated and bound afresh.
            listOf(it.findViewById<TextView>(R.id.titleTextView).text.toString(), it.findViewById<TextView>(R.id.expirationTextView).text.toString(),
                it.findViewById<View>(R.id.checkMarkImageView).visibility == View.VISIBLE)
        }
    }

    /**
     * Throws if the card list hasn't loaded yet, so callers wait for it first.
     */
    private fun ids() = StripeStore.instance.paymentMethods.value!!.map { it.id }

    @Test fun cardsAreAddedListedDeletedAndSelected() {
        val uid = signedInRider()
        waitUntil("card list") { StripeStore.instance.paymentMethods.value != null }
        val first = open()
        // Each bad card must be refused by a toast before anything reaches the store: empty
        // fields, a number one digit off the good one, an expiry already past, and a two-digit
        // CVC.
        for ((card, message) in listOf(
            listOf("", "", "") to "Please enter card details",
            listOf("4242424242424241", "12/30", "123") to "Card is not valid",
            listOf("4242424242424242", "01/20", "123") to "Card expiry not valid",
            listOf("4242424242424242", "12/30", "12") to "Card CVC not valid"
        )) {
            first.add(card[0], card[1], card[2])
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // None of the refused cards was saved.
        assertEquals(emptyList<String>(), ids())
        // Spaces in the number are accepted.
        first.add("4242 4242 4242 4242", "12/30", "123")
        waitUntil("visa added") { first.isFinishing }
        val visa = ids().single()
        // A newly added card becomes the selected one.
        assertEquals(visa, StripeStore.instance.selectedPaymentMethod.value!!.id)
        waitUntil("saved as last card") { read("customers/$uid/lastStripePaymentMethodId") == visa }

        val second = open()
        // An expiry typed as 12/30 is shown with a four-digit year, as Expires 12/2030.
        assertEquals(listOf(listOf("VISA ending in 4242", "Expires 12/2030", true)), second.rows())
        second.add("5555555555554444", "06/31", "321")
        waitUntil("mastercard added") { second.isFinishing }

        val third = open()
        // The newest card is the checked one, now second in the list.
        assertEquals(listOf(listOf("VISA ending in 4242", "Expires 12/2030", false), listOf("MASTERCARD ending in 4444", "Expires 06/2031", true)), third.rows())
        val list = third.findViewById<ListView>(R.id.cardsListView)
        // Long-pressing position 1, the Mastercard, asks for confirmation, and the dialog's
        // positive button deletes the card.
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("mastercard deleted") { third.rows().size == 1 }
        assertEquals(listOf(visa), ids())
        assertEquals(listOf(listOf("VISA ending in 4242", "Expires 12/2030", false)), third.rows())

        assertFalse(third.isFinishing)
        // Tapping a row selects that card and closes the screen.
        list.performItemClick(null, 0, 0)
        assertEquals(visa, StripeStore.instance.selectedPaymentMethod.value!!.id)
        waitUntil("visa selected") { third.isFinishing && read("customers/$uid/lastStripePaymentMethodId") == visa }
    }

    /**
     * A screen taken through pause, stop and destroy must keep its old adapter when another screen
     * adds a card, which shows that it has stopped watching the card list.
     */
    @Test fun aClosedScreenNoLongerFollowsTheCardList() {
        signedInRider()
        waitUntil("card list") { StripeStore.instance.paymentMethods.value != null }
        val closed = Robolectric.buildActivity(PaymentOptionsActivity::class.java).setup().also { idle() }
        val list = closed.get().findViewById<ListView>(R.id.cardsListView)
        val shown = list.adapter
        closed.pause().stop().destroy()
        open().add("4242 4242 4242 4242", "12/30", "123")
        waitUntil("visa added") { ids().size == 1 }
        // assertSame compares identity, so the adapter object itself must be unchanged.
        assertSame(shown, list.adapter)
    }
}
