/*
 * Form for adding one emergency contact or editing an existing one. EmergencyContactsActivity
 * starts it for a result, and the new-contact flag and contact id arrive as extras; the id is the
 * contact's list position. For an existing contact the fields are prefilled from the extras. On
 * submit the values are validated and returned under the same extra keys, while the delete menu
 * returns the id with a delete flag instead. Nothing is saved here; the caller applies the result.
 */
package com.cymevik.scoop.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;

public class EditContactActivity extends AppCompatActivity {

  private static final String TAG = "EditContactActivity";

  EditText nameEditText;
  EditText phoneEditText;
  EditText emailEditText;

  ImageButton doneButton;

  boolean newContact;
  int contactId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_contact);

    newContact = getIntent().getBooleanExtra(EmergencyContactsActivity.EXTRA_NEW_CONTACT, false);
    // Defaults to 0 if the extra is absent. For a new contact the caller sends the index the
    // contact will take.
    contactId = getIntent().getIntExtra(EmergencyContactsActivity.EXTRA_CONTACT_ID, 0);

    nameEditText = findViewById(R.id.nameEditText);
    phoneEditText = findViewById(R.id.phoneEditText);
    emailEditText = findViewById(R.id.emailEditText);
    doneButton = findViewById(R.id.doneButton);

    if (newContact) {
      setTitle(R.string.title_activity_new_contact);
    } else {
      nameEditText.setText(getIntent().getStringExtra(EmergencyContactsActivity.EXTRA_NAME));

      // Stored numbers are shown in US national formatting for editing; submit() converts them
      // back to E.164.
      String formattedPhone = PhoneNumberUtils.formatNumber(getIntent().getStringExtra(EmergencyContactsActivity.EXTRA_PHONE), "US");
      phoneEditText.setText(formattedPhone);

      emailEditText.setText(getIntent().getStringExtra(EmergencyContactsActivity.EXTRA_EMAIL));
    }

    // Enter on the email field, the last field, submits the form.
    emailEditText.setOnKeyListener((view, i, keyEvent) -> {
      if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
        submit();
      }
      return false;
    });

    doneButton.setOnClickListener(v -> submit());

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The delete item is only offered for existing contacts, since a new one has nothing to
    // delete.
    if (!newContact) {
      getMenuInflater().inflate(R.menu.edit_contact, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.itemDelete) {
      new AlertDialog.Builder(this)
              .setMessage("Are you sure you want to delete this contact?")
              .setPositiveButton("Delete contact", (dialogInterface, i) -> {
                Intent intent = new Intent();
                // The delete result carries only the id and the delete flag. The new-contact flag
                // defaults to false on the caller's side, so the id is treated as an existing
                // slot.
                intent.putExtra(EmergencyContactsActivity.EXTRA_CONTACT_ID, contactId);
                intent.putExtra(EmergencyContactsActivity.EXTRA_SHOULD_DELETE, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
              })
              .setNegativeButton("Cancel", null)
              .create()
              .show();
    }
    return super.onOptionsItemSelected(item);
  }

  void submit() {
    String name = nameEditText.getText().toString();
    String phone = phoneEditText.getText().toString();
    // Normalized to E.164 before validation; an unparseable number becomes null and is rejected
    // below.
    phone = PhoneNumberUtils.formatNumberToE164(phone, "US");
    String email = emailEditText.getText().toString();
    // An empty email is passed back as null, so the saved contact has no email value rather than
    // an empty string.
    if (email.isEmpty()) {
      email = null;
    }

    if (name.isEmpty()) {
      Toast.makeText(this, "Please enter a valid name", Toast.LENGTH_SHORT).show();
      // Focus is cleared from whichever field holds it before being moved to the field that needs
      // fixing.
      getCurrentFocus().clearFocus();
      nameEditText.requestFocus();
      return;
    }

    if ((phone == null) || phone.isEmpty()) {
      Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
      getCurrentFocus().clearFocus();
      phoneEditText.requestFocus();
      return;
    }

    // The flag and id are echoed back so the caller knows whether to append the contact or replace
    // the one at that index.
    Intent intent = new Intent();
    intent.putExtra(EmergencyContactsActivity.EXTRA_NEW_CONTACT, newContact);
    intent.putExtra(EmergencyContactsActivity.EXTRA_CONTACT_ID, contactId);
    intent.putExtra(EmergencyContactsActivity.EXTRA_NAME, name);
    intent.putExtra(EmergencyContactsActivity.EXTRA_PHONE, phone);
    intent.putExtra(EmergencyContactsActivity.EXTRA_EMAIL, email);
    setResult(Activity.RESULT_OK, intent);

    finish();
  }
}
