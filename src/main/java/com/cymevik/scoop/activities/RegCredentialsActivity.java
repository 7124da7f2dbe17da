/*
 * First account-creation step: checks that an email and a password were entered, creates the
 * Firebase Auth user, records the email in RegInfo, and forwards RegInfo to RegCellPhoneActivity.
 * The next button and the Enter key on the password field call submit, and setProgressVisibility
 * locks all three inputs while the request runs.
 */
package com.cymevik.scoop.activities;

import android.content.Intent;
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
import com.cymevik.scoop.R;
import com.cymevik.scoop.models.registration.RegInfo;

public class RegCredentialsActivity extends AppCompatActivity {
    static String TAG = "RegCredentialsActivity";

    EditText emailEditText, passwordEditText;
    ImageButton nextButton;
    ProgressBar progressBar;

    RegInfo regInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_credentials);

        // RegInfo arrives from the previous screen under the "regInfo" key and is forwarded under
        // the same key.
        regInfo = getIntent().getParcelableExtra("regInfo");

        emailEditText = (EditText) findViewById(R.id.editTextEmail);
        passwordEditText = (EditText) findViewById(R.id.reauthPasswordET);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        nextButton.setOnClickListener(view -> submit());

        // Only the password field submits on Enter, and only on key-up, so one press sends one
        // request.
        passwordEditText.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                submit();
            }
            return false;
        });
    }

    void setProgressVisibility(boolean inProgress) {
        emailEditText.setEnabled(!inProgress);
        passwordEditText.setEnabled(!inProgress);
        nextButton.setEnabled(!inProgress);
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
    }

    void submit() {
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // Both fields are checked only for emptiness, email first. Other rules are left to
        // Firebase.
        if (email.isEmpty()) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter a valid password", Toast.LENGTH_SHORT).show();
            return;
        }

        setProgressVisibility(true);

        // A successful createUserWithEmailAndPassword also signs the new user in, which
        // RegConfirmPhoneActivity relies on when it reads the current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        setProgressVisibility(false);
                        Log.w(TAG, "createUserWithEmail:failure", task.getException());
                        // The Firebase exception's localized message is shown as is, for example
                        // when the address is already in use.
                        Toast.makeText(RegCredentialsActivity.this, task.getException().getLocalizedMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        regInfo.setEmail(email);
                        Intent intent = new Intent(RegCredentialsActivity.this, RegCellPhoneActivity.class);
                        intent.putExtra("regInfo", regInfo);
                        startActivity(intent);
                        // The form is enabled again after the next screen starts, so it is usable
                        // if the user navigates back. Resubmitting the same email then asks
                        // Firebase to create an account that already exists.
                        setProgressVisibility(false);
                    }
                });
    }
}
