/*
 * Signs in with Firebase email and password auth and, on success, opens home in a fresh task.
 * signIn checks the fields first. showProgress then locks the form while the request runs and
 * unlocks it in the completion callback, whatever the outcome. The register and forgot-password
 * buttons only start their screens.
 */
package com.cymevik.scoop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.cymevik.scoop.R;
import com.cymevik.scoop.activities.home.HomeActivity;

/**
 * Email and password sign-in, with the ways to registration and to password reset.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    EditText emailEditText;
    EditText passwordEditText;
    Button signInButton;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        signInButton = findViewById(R.id.signInButton);
        progressBar = findViewById(R.id.progressBar);

        signInButton.setOnClickListener(v -> signIn());
        findViewById(R.id.registerButton).setOnClickListener(v -> startActivity(new Intent(this, RegFirstNameActivity.class)));
        findViewById(R.id.forgotPasswordButton).setOnClickListener(v -> startActivity(new Intent(this, PasswordResetActivity.class)));
    }

    void signIn() {
        // The email is trimmed, but the password is sent exactly as typed, so spaces in it count.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // The email is checked first, so when both fields are empty only the email error shows.
        if (email.isEmpty()) {
            emailEditText.setError(getString(R.string.login_email_missing));
            emailEditText.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordEditText.setError(getString(R.string.login_password_missing));
            passwordEditText.requestFocus();
            return;
        }

        showProgress(true);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            // The form is unlocked before branching, so a failed attempt can be retried.
            showProgress(false);
            if (!task.isSuccessful()) {
                Log.w(TAG, "Sign-in failed", task.getException());
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                return;
            }
            // The cleared task leaves home as the only screen, as the sign-out path does for login.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    void showProgress(boolean inProgress) {
        emailEditText.setEnabled(!inProgress);
        passwordEditText.setEnabled(!inProgress);
        signInButton.setEnabled(!inProgress);
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when it
        // appears.
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
    }
}
