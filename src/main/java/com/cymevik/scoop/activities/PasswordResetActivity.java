/*
 * Asks Firebase Auth to send a password reset email to the typed address, then moves to the
 * confirmation screen. The Enter key and the next button both call sendReset. sendReset disables
 * the inputs through showProgress while the request runs, and hideProgress enables them again on
 * either outcome.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.cymevik.scoop.R;

public class PasswordResetActivity extends AppCompatActivity {
    private static final String TAG = "PasswordResetActivity";

    ImageButton nextButton;
    EditText emailEditText;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        emailEditText = findViewById(R.id.codeEditText);
        nextButton = findViewById(R.id.nextButton);
        progressBar = findViewById(R.id.progressBar2);

        // The key listener returns false, so the key event is not consumed and the field still
        // handles it normally.
        emailEditText.setOnKeyListener(new OnEmailKeyListener());
        nextButton.setOnClickListener(new OnClickNextListener());
    }

    class OnEmailKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Checking ACTION_UP means one Enter press calls sendReset once, rather than once for
            // the down event and again for the up event.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                sendReset();
            }
            return false;
        }
    }

    class OnClickNextListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendReset();
        }
    }

    void sendReset() {
        final String email = emailEditText.getText().toString();
        // Only an empty field is rejected here. Any other text is passed to Firebase exactly as
        // typed.
        if (email.isEmpty()) {
            Toast.makeText(PasswordResetActivity.this, "Please enter a valid email address", Toast.LENGTH_SHORT).show();
            return;
        }

        // Inputs are disabled before the request starts, so a repeated tap or Enter press can't
        // start a second reset while the first is pending.
        showProgress();

        FirebaseAuth authInstance = FirebaseAuth.getInstance();
        authInstance.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A non-null exception on the task is treated as the failure signal. The message
                // shown to the user suggests a mistyped address for any failure.
                Exception taskException = task.getException();
                if (taskException != null) {
                    Log.w(TAG, "Couldn't reset password: " + taskException.getLocalizedMessage());
                    Log.w(TAG, taskException);
                    hideProgress();
                    String toastMsg = "Sorry, the password reset failed. You may have typed the wrong email address";
                    Toast.makeText(PasswordResetActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(PasswordResetActivity.this, PasswordResetConfirmationActivity.class);
                    // The confirmation screen reads the address back under the "email" key.
                    intent.putExtra("email", email);
                    startActivity(intent);
                    // Progress is hidden after the next screen starts, so the form is enabled
                    // again if the user comes back to it.
                    hideProgress();
                }
            }
        });
    }

    void showProgress() {
        emailEditText.setEnabled(false);
        nextButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        emailEditText.setEnabled(true);
        nextButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
