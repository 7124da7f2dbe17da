/*
 * Lets a signed-in user change their account email in three chained steps: the typed address is
 * checked only for being non-empty, a dialog asks for the current password, and the user is
 * re-authenticated with their existing email and that password before the new email is applied.
 * save() stores the address in newEmail, and updateEmail() reads it later, so save() must run
 * first. The spinner is shown from the start of re-authentication until either request fails or
 * the update succeeds, after which the screen closes.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.cymevik.scoop.R;

public class ChangeEmailActivity extends AppCompatActivity {

  private static final String TAG = "ChangeEmailActivity";

  /**
   * Set by save() and read asynchronously by updateEmail() after re-authentication completes.
   */
  String newEmail;

  EditText emailEditText;
  ProgressBar progressBar;

  ImageButton nextButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_email);

    emailEditText = findViewById(R.id.codeEditText);

    progressBar = findViewById(R.id.progressBarChangeEmail);

    nextButton = findViewById(R.id.nextButton);

    // Submits only on the Enter key's release, so one press does not trigger save() twice.
    emailEditText.setOnKeyListener((v, keyCode, event) -> {
      if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
        save();
      }
      // Returning false leaves the key event unconsumed, so the field still handles it normally.
      return false;
    });

    nextButton.setOnClickListener(v -> save());

  }

  void save() {
    newEmail = emailEditText.getText().toString();

    // Only emptiness is checked here; any other problem with the address surfaces as a failure of
    // the update request.
    if (newEmail.isEmpty()) {
      Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_SHORT).show();
      emailEditText.requestFocus();
      return;
    }

    getPassword();

  }

  void getPassword() {
    AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("Enter password")
            .setMessage("To change your email, please enter your password")
            .setView(R.layout.layout_password_dialog)
            .create();

    // The password field is looked up on the dialog at click time, because the view comes from the
    // layout resource and only exists once the dialog is shown. On an empty password the toast
    // appears and the dialog still closes, so the user has to submit again.
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_ok), (dialogInterface, i) -> {
      EditText passwordET = alertDialog.findViewById(R.id.reauthPasswordET);
      String password = passwordET.getText().toString();
      if (password.isEmpty()) {
        Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
        return;
      }
      reAuthenticate(password);
    });

    alertDialog.show();


  }

  void reAuthenticate(String password) {

    setProgressVisibility(true);

    // The credential pairs the account's current email with the typed password, so it assumes a
    // signed-in user whose account has an email.
    AuthCredential authCredential = EmailAuthProvider.getCredential(FirebaseAuth.getInstance().getCurrentUser().getEmail(), password);

    FirebaseAuth.getInstance().getCurrentUser().reauthenticate(authCredential)
    .addOnCompleteListener(task -> {
      Exception e = task.getException();

      if (e != null) {
        Log.w(TAG, e);
        setProgressVisibility(false);
        Toast.makeText(this, "There was an error re-authenticating", Toast.LENGTH_SHORT).show();
        return;
      }

      // The email update runs only after re-authentication succeeds; the spinner stays up across
      // both requests.
      updateEmail();

    });

  }

  void updateEmail() {
    FirebaseAuth.getInstance().getCurrentUser().updateEmail(newEmail)
            .addOnCompleteListener(task -> {
              Exception e = task.getException();

              if (e != null) {
                Log.w(TAG, e);
                setProgressVisibility(false);
                Toast.makeText(this, "There was an error changing your email address", Toast.LENGTH_SHORT).show();
                return;
              }

              setProgressVisibility(false);
              Toast.makeText(this, "Email changed", Toast.LENGTH_SHORT).show();

              finish();

            });
  }

  void setProgressVisibility(boolean shouldShowProgress) {
    // Locks the email field while a request is in flight so newEmail cannot drift from what is
    // shown.
    emailEditText.setEnabled(!shouldShowProgress);
    progressBar.setVisibility(shouldShowProgress ? View.VISIBLE : View.INVISIBLE);
  }
}
