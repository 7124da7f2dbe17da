/*
 * Runs the emergency-contacts list for a rider seeded with two contacts, making each change
 * through the edit screen. Clicking a row starts EditContactActivity, and the test acts on that
 * form. The form's result is then passed back to the list by hand, after which a "Changes saved"
 * toast is awaited. Each step checks both the laid-out rows and customers/<uid>/emergencyContacts
 * in the database.
 */
package com.cymevik.scoop.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.AppTest
import com.cymevik.scoop.R
import com.cymevik.scoop.settings.EditContactActivity
import com.cymevik.scoop.settings.EmergencyContactsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 16: up to three emergency contacts, added, edited and deleted through the edit screen. */
class EmergencyContactsTest : AppTest() {

    /**
     * The email key is left out entirely when email is null, matching stored contacts that have no
     * email.
     */
    private fun contact(name: String, phone: String, email: String? = null) = listOfNotNull("name" to name, "phone" to phone, email?.let { "email" to it }).toMap()

    @Test fun addEditAndDeleteContacts() {
        val uid = signedInRider(mapOf("emergencyContacts" to listOf(contact("Ann Lee", "+17045550111", "ann@example.com"), contact("Bo Diaz", "+17045550122"))))
        val contacts = Robolectric.buildActivity(EmergencyContactsActivity::class.java).setup().get()
        val list = contacts.findViewById<RecyclerView>(R.id.recyclerView)
        // Idles first so each call sees the list after pending updates; only laid-out children are
        // returned.
        val rows = { idle(); (0 until list.childCount).map { list.getChildAt(it) } }
        // Rows without an editText view drop out, which is why three rows can give two names.
        val names = { rows().mapNotNull { it.findViewById<TextView>(R.id.editText)?.text?.toString() } }
        waitUntil("contacts") { names() == listOf("Ann Lee", "Bo Diaz") }
        // Two contacts give three rows, the extra one being the add row.
        assertEquals(3, rows().size)

        /** Opens the row's edit screen, lets [edit] act on it, and hands its result back to the list. */
        fun change(row: Int, edit: (EditContactActivity) -> Unit) {
            rows()[row].performClick()
            val form = next(contacts, EditContactActivity::class.java)
            edit(form)
            idle()
            assertEquals(true, form.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
            // Reset so the wait below can only be met by a toast raised by this result.
            ShadowToast.reset()
            // Hands the form's recorded result code and data to the list, as if returned from the
            // start made by the row click.
            shadowOf(contacts).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
            waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Changes saved" }
        }
        fun fill(form: EditContactActivity, name: String, phone: String, email: String) {
            form.findViewById<EditText>(R.id.nameEditText).setText(name)
            form.findViewById<EditText>(R.id.phoneEditText).setText(phone)
            form.findViewById<EditText>(R.id.emailEditText).setText(email)
        }

        // Add a third: the add row goes away at three.
        change(2) { fill(it, "Cy Park", "(704) 555-0133", ""); it.findViewById<View>(R.id.doneButton).performClick() }
        waitUntil("third contact") { names() == listOf("Ann Lee", "Bo Diaz", "Cy Park") }
        // At three contacts the add row is gone, so all three rows are contacts.
        assertEquals(3, rows().size)
        // "(704) 555-0133" is stored as +17045550133, and the empty email leaves no email key.
        assertEquals(listOf(contact("Ann Lee", "+17045550111", "ann@example.com"), contact("Bo Diaz", "+17045550122"), contact("Cy Park", "+17045550133")),
            read("customers/$uid/emergencyContacts"))

        // Edit the second: the form shows its values, the others keep their places and fields.
        change(1) {
            assertEquals("Bo Diaz", it.findViewById<EditText>(R.id.nameEditText).text.toString())
            fill(it, "Bo Diaz", "704-555-0199", "bo@example.com"); it.findViewById<View>(R.id.doneButton).performClick()
        }
        // "704-555-0199" is stored as +17045550199 and the email is added; the full list below
        // shows the others unchanged.
        waitUntil("edited") { (read("customers/$uid/emergencyContacts") as List<*>)[1] == contact("Bo Diaz", "+17045550199", "bo@example.com") }
        assertEquals(listOf(contact("Ann Lee", "+17045550111", "ann@example.com"), contact("Bo Diaz", "+17045550199", "bo@example.com"), contact("Cy Park", "+17045550133")),
            read("customers/$uid/emergencyContacts"))

        // Delete the first from the edit screen's menu, after confirming: the rest move up and the add row returns.
        change(0) {
            // Delete asks for confirmation in an AlertDialog, and the positive button confirms it.
            shadowOf(it).clickMenuItem(R.id.itemDelete); idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        waitUntil("deleted") { names() == listOf("Bo Diaz", "Cy Park") }
        // The other two move up to indexes 0 and 1; with two contacts the add row returns, so
        // there are three rows again.
        assertEquals(3, rows().size)
        assertEquals(listOf(contact("Bo Diaz", "+17045550199", "bo@example.com"), contact("Cy Park", "+17045550133")), read("customers/$uid/emergencyContacts"))
    }
}
