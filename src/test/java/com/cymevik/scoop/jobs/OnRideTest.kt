/*
 * Takes a rider with an accepted trip and two emergency contacts through the on-ride sheet. The
 * call button must start a dial intent to a number other than the driver's. The message field
 * swaps the sheet for a chat whose messages are stored under chats/<uid>/<trip>. The panic button,
 * once confirmed, opens a screen with one send result per contact.
 */
package com.cymevik.scoop.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.R
import com.cymevik.scoop.activities.PanicMessageActivity
import com.cymevik.scoop.fragments.ChatFragment
import com.cymevik.scoop.models.scoopm.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 11: on the ride: call the driver through a proxy number, chat with them, send a panic alert. */
class OnRideTest : RideFixtures() {

    @Test fun callChatAndPanicAlert() {
        // The second contact's phone is 555, and the final check expects Failed for it and Sent
        // for the full +1 number.
        acceptedTrip(mapOf("emergencyContacts" to listOf(
            mapOf("name" to "Morgan", "phone" to "+17045550111", "email" to "morgan@example.com"),
            mapOf("name" to "Sam", "phone" to "555", "email" to "sam@example.com"))))

        // Call: the backend's proxy number goes to the dialer, never the driver's own phone
        sheet()!!.requireView().findViewById<View>(R.id.callButton).performClick()
        var dial: Intent? = null
        // nextStartedActivity pops one recorded start per call, so the last non-null one is kept
        // across retries until it is a dial.
        waitUntil("dialer") { dial = shadowOf(home).nextStartedActivity ?: dial; dial?.action == Intent.ACTION_DIAL }
        // The number must be +1 704 555 plus four digits, and the next check rules out the
        // driver's own phone.
        assertTrue(dial!!.dataString!!, dial!!.dataString!!.matches(Regex("tel:\\+1704555\\d{4}")))
        assertNotEquals("tel:+17045550142", dial!!.dataString)

        // Chat: the message field opens the chat; a sent message is stored and listed
        sheet()!!.requireView().findViewById<View>(R.id.messageEditText).performClick()
        // The cast fails the test unless the click put a ChatFragment in the sheet.
        val chat = sheet() as ChatFragment
        assertEquals("Marcus Hill", chat.requireView().findViewById<TextView>(R.id.driverNameTextView).text.toString())
        chat.requireView().findViewById<EditText>(R.id.messageEditText).setText("I'm at the corner")
        chat.requireView().findViewById<View>(R.id.buttonSend).performClick()
        val list = chat.requireView().findViewById<ListView>(R.id.listView)
        waitUntil("message listed") { list.adapter.count == 1 }
        assertEquals("I'm at the corner", (list.adapter.getItem(0) as Message).body)
        // single fails unless exactly one message is stored for the trip.
        val sent = (read("chats/$uid/$key/messages") as Map<*, *>).values.single() as Map<*, *>
        // Sent from the rider as CUSTOMER to drv-01 as DRIVER.
        assertEquals(listOf("I'm at the corner", "drv-01", "DRIVER", uid, "CUSTOMER"),
            listOf(sent["body"], sent["recipientId"], sent["recipientType"], sent["senderId"], sent["senderType"]))
        // Closed and opened again: only the open chat lists the next message
        chat.requireView().findViewById<View>(R.id.buttonBack).performClick()
        sheet()!!.requireView().findViewById<View>(R.id.messageEditText).performClick()
        val reopened = sheet() as ChatFragment
        reopened.requireView().findViewById<EditText>(R.id.messageEditText).setText("Blue jacket")
        reopened.requireView().findViewById<View>(R.id.buttonSend).performClick()
        waitUntil("message listed again") { reopened.requireView().findViewById<ListView>(R.id.listView).adapter.count == 2 }
        // The first chat's list stays at one entry while the reopened one shows both, so the
        // closed chat no longer takes updates.
        assertEquals(1, list.adapter.count)

        // Panic: confirmed, then one result per emergency contact
        home.findViewById<View>(R.id.button_panic).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val panic = next(home, PanicMessageActivity::class.java)
        val contacts = panic.findViewById<RecyclerView>(R.id.contactList)
        // Both the adapter count and the laid-out children must be 2, so texts below reads both
        // rows.
        waitUntil("panic results") { contacts.adapter!!.itemCount == 2 && contacts.childCount == 2 }
        // texts reads the rows in order: each contact's name, then its result.
        assertEquals(listOf("Morgan", "Sent ✓", "Sam", "Failed"), texts(contacts))
    }
}
