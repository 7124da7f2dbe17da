/*
 * First step of changing the account phone number. The typed number is normalized to E.164 with US
 * as the default region, and DataService is asked to send a verification code to it. On success,
 * ChangePhoneConfirmationActivity is opened with the formatted number in the "newPhone" extra and
 * this screen closes. The confirmation screen reads that same key, so the two names must match.
 */
package com.cymevik.scoop.settings;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.services.DataService;

public class ChangePhoneActivity extends AppCompatActivity {

  private static final String TAG = "ChangePhoneActivity";

  EditText phoneEditText;
  ProgressBar progressBar;

  ImageButton nextButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_phone);

    phoneEditText = findViewById(R.id.phoneEditText);
    progressBar = findViewById(R.id.progressBarChangePhone);
    nextButton = findViewById(R.id.nextButton);

    phoneEditText.setOnKeyListener((view, i, keyEvent) -> {
      if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
        submit();
      }
      return false;
    });

    nextButton.setOnClickListener(v -> submit());

  }

  void submit() {
    String phone = phoneEditText.getText().toString();

    // Returns null when the input cannot be read as a valid number for the region; a valid
    // ten-digit US number comes back with a +1 prefix.
    String formattedPhone = PhoneNumberUtils.formatNumberToE164(phone, "US");

    if ((formattedPhone == null) || formattedPhone.isEmpty()) {
      Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
      return;
    }

    setProgressIsVisible(true);

    DataService.getInstance().sendVerificationToPhone(formattedPhone, (scoopVerificationResult, error) -> {

      // Hidden before the error check, so the spinner goes away on both outcomes.
      setProgressIsVisible(false);

      if (error != null) {
        Log.w(TAG, "Couldn't send verification: " + error.getLocalizedMessage());
        Toast.makeText(ChangePhoneActivity.this, "Sorry, there was an error sending the verification code", Toast.LENGTH_LONG).show();
        return;
      }

      Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneConfirmationActivity.class);
      // The normalized number is passed on rather than the raw input, so verification and the
      // later database write use the same string.
      intent.putExtra("newPhone", formattedPhone);
      startActivity(intent);

      finish();

    });
  }

  void setProgressIsVisible(boolean isVisible) {
    progressBar.setEnabled(!isVisible);
    progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
  }
}
