/*
 * Shows the user's emergency contacts, stored under customers/<uid>/emergencyContacts as children
 * keyed "0", "1", and so on. At most three are listed, plus an add row while fewer than three
 * exist. A value listener registered in onCreate replaces the emergencyContacts array on every
 * change and refreshes the list, and it is removed in onDestroy. Tapping a row opens
 * EditContactActivity for a result, with the row position as the contact id. onActivityResult
 * rebuilds the whole list with that edit applied and writes it back, after which the listener
 * delivers the saved list.
 */
package com.cymevik.scoop.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cymevik.scoop.R;
import com.cymevik.scoop.models.scoopm.Customer.EmergencyContact;

import java.util.HashMap;
import java.util.Map;

public class EmergencyContactsActivity extends AppCompatActivity {

  private static final String TAG = "EmergencyContacts";

  /**
   * Extra keys shared with EditContactActivity for both the request and the result intents.
   */
  public static final String EXTRA_NEW_CONTACT = "NEW_CONTACT";
  public static final String EXTRA_CONTACT_ID = "CONTACT_ID";
  public static final String EXTRA_NAME = "NAME";
  public static final String EXTRA_PHONE = "PHONE";
  public static final String EXTRA_EMAIL = "EMAIL";
  public static final String EXTRA_SHOULD_DELETE = "SHOULD_DELETE";

  public static final int REQUEST_CODE_EDIT_CONTACT = 208;

  RecyclerView recyclerView;

  ProgressBar progressBar;
  TextView errorTextView;

  //STATE DATA
  EmergencyContact[] emergencyContacts;
  /**
   * Kept as fields so onDestroy can unregister the same listener from the same reference.
   */
  EmergencyContactsValueListener listener;
  DatabaseReference reference;

  Toast loadingToast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_emergency_contacts);

    // Starts empty so the adapter reports one item, the add row, until the first snapshot arrives.
    emergencyContacts = new EmergencyContact[0];

    recyclerView = findViewById(R.id.recyclerView);
    progressBar = findViewById(R.id.progressBarEmrCtcs);
    errorTextView = findViewById(R.id.errorTextView);

    observeDb();

    recyclerView.setAdapter(new EmergencyContactsAdapter());
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setHasFixedSize(true);

  }

  void observeDb() {
    setProgressBarVisible(true);
    // Kept in a field so either listener callback can cancel it once loading ends.
    loadingToast = Toast.makeText(this, "Loading contacts...", Toast.LENGTH_SHORT);
    loadingToast.show();

    listener = new EmergencyContactsValueListener();

    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    reference = FirebaseDatabase.getInstance()
            .getReference("customers")
            .child(uid)
            .child("emergencyContacts");

    // The listener fires once with the current data and again after every change, including this
    // activity's own writes.
    reference.addValueEventListener(listener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    reference.removeEventListener(listener);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Other requests and non-OK results, such as backing out of the edit screen, leave the data
    // unchanged.
    if (requestCode != REQUEST_CODE_EDIT_CONTACT) {
      return;
    }

    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    setProgressBarVisible(true);

    final Toast savingToast = Toast.makeText(this, "Saving changes...", Toast.LENGTH_SHORT);
    savingToast.show();

    boolean isNewContact = data.getBooleanExtra(EXTRA_NEW_CONTACT, false);
    int contactId = data.getIntExtra(EXTRA_CONTACT_ID, 0);
    boolean shouldDelete = data.getBooleanExtra(EXTRA_SHOULD_DELETE, false);

    // A new contact adds one slot at index length, which is the id the add row sends. For example,
    // with 2 contacts and id 2, the loop runs i = 0..2 and builds index 2 from the extras. Edits
    // and deletes walk only the existing contacts.
    int loops;
    if (isNewContact) {
      loops = emergencyContacts.length + 1;
    } else if (shouldDelete) {
      loops = emergencyContacts.length;
    } else {
      loops = emergencyContacts.length;
    }

    // Keys come from the map's current size, so the remaining contacts are renumbered without
    // gaps. Deleting id 1 from three contacts stores old 0 as "0" and old 2 as "1".
    Map<String, EmergencyContact> newEmergencyContacts = new HashMap<>();
    for (int i = 0; i < loops; i++) {
      EmergencyContact newEmergencyContact;
      if (i == contactId) {
        if (shouldDelete) {
          continue;
        }
        String newName = data.getStringExtra(EXTRA_NAME);
        String newPhone = data.getStringExtra(EXTRA_PHONE);
        String newEmail = data.getStringExtra(EXTRA_EMAIL);
        newEmergencyContact = new EmergencyContact(newName, newPhone, newEmail);
      } else {
        newEmergencyContact = this.emergencyContacts[i];
      }
      newEmergencyContacts.put(String.valueOf(newEmergencyContacts.size()), newEmergencyContact);
    }

    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // setValue replaces the whole emergencyContacts node with the rebuilt map. The registered
    // listener then reloads the list from the saved data.
    FirebaseDatabase.getInstance().getReference("customers").child(uid).child("emergencyContacts").setValue(newEmergencyContacts, new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        // The spinner is hidden on both outcomes; on error the list keeps showing the last loaded
        // data.
        setProgressBarVisible(false);

        if (databaseError != null) {
          Log.w(TAG, databaseError.getMessage());
          Log.w(TAG, databaseError.getDetails());
          Toast.makeText(EmergencyContactsActivity.this, "Sorry, there was an error saving your changes", Toast.LENGTH_SHORT).show();
          return;
        }

        // The saving toast is cancelled only on success, where the confirmation replaces it.
        savingToast.cancel();
        Toast.makeText(EmergencyContactsActivity.this, "Changes saved", Toast.LENGTH_SHORT).show();
      }
    });

  }

  void setProgressBarVisible(boolean isVisible) {
    progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    // The spinner and the list are never visible at the same time.
    recyclerView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
  }

  // ==================================================================================================== //
  // LISTENERS
  // ==================================================================================================== //

  class EmergencyContactsValueListener implements ValueEventListener {

    /**
     * Each snapshot rebuilds the whole array rather than patching it.
     */
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

      setProgressBarVisible(false);
      errorTextView.setVisibility(View.INVISIBLE);

      loadingToast.cancel();

      long contactsCount = dataSnapshot.getChildrenCount();
      EmergencyContact[] newContacts = new EmergencyContact[(int) contactsCount];

      // Children are read by index "0" through count-1, which relies on the contiguous numeric
      // keys onActivityResult writes.
      for (int i = 0; i < contactsCount; i++) {
        newContacts[i] = dataSnapshot.child(String.valueOf(i)).getValue(EmergencyContact.class);
      }

      emergencyContacts = newContacts;
      // The array must be replaced before notifying, since the adapter reads the field directly.
      recyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
      setProgressBarVisible(false);
      errorTextView.setVisibility(View.VISIBLE);

      loadingToast.cancel();

      // The list state is reset to empty and the error text is shown in place of the contacts.
      emergencyContacts = new EmergencyContact[0];

      Log.w(TAG, databaseError.getMessage());
      Log.w(TAG, databaseError.getDetails());

    }
  }

  // ==================================================================================================== //
  // RECYCLERVIEW ADAPTER & VIEWHOLDERS
  // ==================================================================================================== //

  class EmergencyContactsAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemViewType(int position) {
      // Position length is one past the last contact. getItemCount only includes that position
      // while fewer than three contacts exist.
      if (position == emergencyContacts.length) { // The last item in the list is the "Add new contact" option
        return 1;
      } else {
        return 0;
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // View type 0 is a contact row and 1 is the add row, matching getItemViewType.
      switch (viewType) {
        case 0:
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_emergency_contact, parent, false);
          return new EmergencyContactViewHolder(view);
        case 1:
          View addItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_contact, parent, false);
          return new AddContactViewHolder(addItemView);
        default:
          return null;
      }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      switch (holder.getItemViewType()) {
        case 0:
          EmergencyContact emergencyContact = emergencyContacts[position];
          EmergencyContactViewHolder emergencyContactViewHolder = (EmergencyContactViewHolder) holder;
          emergencyContactViewHolder.nameTextView.setText(emergencyContact.name);
          String correctlyFormattedPhone = PhoneNumberUtils.formatNumber(emergencyContact.phone, "US");
          emergencyContactViewHolder.phoneTextView.setText(correctlyFormattedPhone);
          emergencyContactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(EmergencyContactsActivity.this, EditContactActivity.class);
              // The adapter position becomes the contact id that onActivityResult matches against
              // its loop index.
              intent.putExtra(EXTRA_CONTACT_ID, position);
              intent.putExtra(EXTRA_NAME, emergencyContact.name);
              intent.putExtra(EXTRA_PHONE, emergencyContact.phone);
              intent.putExtra(EXTRA_EMAIL, emergencyContact.email);
              startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
            }
          });
          break;
        case 1:
          AddContactViewHolder addContactViewHolder = (AddContactViewHolder) holder;
          addContactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent(EmergencyContactsActivity.this, EditContactActivity.class);
              intent.putExtra(EXTRA_NEW_CONTACT, true);
              // The add row's position equals the current contact count, so the new contact is
              // appended at that index.
              intent.putExtra(EXTRA_CONTACT_ID, position);
              startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
            }
          });
          break;
      }
    }

    @Override
    public int getItemCount() {
      // With 0, 1 or 2 contacts the list shows them plus an add row (1, 2 or 3 items). With 3 or
      // more it shows exactly the first three and no add row.
      if (emergencyContacts.length < 3) { // There's space for a new contact
        return emergencyContacts.length + 1;
      } else {
        return 3; // Only show 3 existing contacts
      }
    }

    class EmergencyContactViewHolder extends RecyclerView.ViewHolder {

      public TextView nameTextView;
      public TextView phoneTextView;

      public EmergencyContactViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.editText);
        phoneTextView = itemView.findViewById(R.id.phoneTextView);
      }
    }

    class AddContactViewHolder extends RecyclerView.ViewHolder {

      public AddContactViewHolder(View itemView) {
        super(itemView);
      }
    }
  }
}
