/*
 * Second step of changing the phone number. The user enters the code sent to the number received
 * in the "newPhone" extra, and DataService.verifyPhone checks it. Only after that succeeds is the
 * number written to the cellphone field of the user's node under "customers" in Firebase Realtime
 * Database, after which the screen closes. The spinner stays visible from verification through the
 * database write.
 */
package com.cymevik.scoop.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.cymevik.scoop.R;
import com.cymevik.scoop.services.DataService;

import java.util.HashMap;

public class ChangePhoneConfirmationActivity extends AppCompatActivity {

  private static final String TAG = "ChangePhoneConfirmation";

  EditText codeEditText;
  ProgressBar progressBar;

  ImageButton nextButton;

  String newPhone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_phone_confirmation);

    codeEditText = findViewById(R.id.codeEditText);
    progressBar = findViewById(R.id.progressBarConfirmPhone);
    nextButton = findViewById(R.id.nextButton);

    codeEditText.setOnKeyListener((v, keyCode, event) -> {
      if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
        submit();
      }
      return false;
    });

    nextButton.setOnClickListener(v -> submit());

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Read in onResume, which runs after onCreate and before the user can interact, so newPhone is
    // set before submit() can use it.
    newPhone = getIntent().getStringExtra("newPhone");

  }

  void submit() {
    String code = codeEditText.getText().toString();

    // Only an empty code is rejected locally; whether the code is correct is decided by
    // verifyPhone.
    if (code.isEmpty()) {
      Toast.makeText(this, "Please enter the confirmation code", Toast.LENGTH_SHORT).show();
      return;
    }

    setProgressIsVisible(true);

    DataService.getInstance().verifyPhone(newPhone, code, (scoopVerificationResult, error) -> {

      if (error != null) {
        setProgressIsVisible(false);
        // On error the result object is still read, and its authyError flag chooses between the
        // invalid-code message and a generic failure. This relies on the callback supplying a
        // non-null result alongside an error.
        Toast.makeText(ChangePhoneConfirmationActivity.this, scoopVerificationResult.authyError ? "Sorry, that code is not valid" : "Sorry, there was an error verifying the code", Toast.LENGTH_LONG).show();
        return;
      }

      // Progress is left visible here; updatePhone() hides it when the database write finishes.
      updatePhone();

    });

  }

  void updatePhone() {
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

    // updateChildren with a single key changes only cellphone and leaves the customer's other
    // fields untouched.
    HashMap<String, Object> map = new HashMap<>();

    map.put("cellphone", newPhone);

    FirebaseDatabase.getInstance().getReference("customers").child(uid).updateChildren(map, (databaseError, databaseReference) -> {

      if (databaseError != null) {
        setProgressIsVisible(false);
        Log.w(TAG, "Firebase error: " + databaseError.getMessage());
        Log.w(TAG, databaseError.getDetails());
        Toast.makeText(ChangePhoneConfirmationActivity.this, "Sorry, there was an error updating your phone number", Toast.LENGTH_LONG).show();
        return;
      }

      Toast.makeText(ChangePhoneConfirmationActivity.this, "Phone changed", Toast.LENGTH_SHORT).show();
      setProgressIsVisible(false);

      finish();

    });
  }

  void setProgressIsVisible(boolean isVisible) {
    progressBar.setEnabled(!isVisible);
    progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
  }
}
