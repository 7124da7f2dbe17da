/*
 * Last registration step: checks the SMS code through DataService, then writes the profile from
 * RegInfo to the signed-in user's node under "customers" in Firebase Realtime Database, and opens
 * HomeActivity in a fresh task. The progress state set in sendVerification stays on through the
 * whole chain and is cleared only when a step fails.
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
import com.google.firebase.database.FirebaseDatabase;
import com.cymevik.scoop.R;
import com.cymevik.scoop.activities.home.HomeActivity;
import com.cymevik.scoop.models.registration.RegInfo;
import com.cymevik.scoop.services.DataService;

import java.util.HashMap;
import java.util.Map;

public class RegConfirmPhoneActivity extends AppCompatActivity {
    static final String TAG = "RegConfirmPhoneActivity";

    EditText confirmationEditText;
    ImageButton nextButton;
    ProgressBar progressBar;

    RegInfo regInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_confirm_phone);

        regInfo = getIntent().getParcelableExtra("regInfo");

        confirmationEditText = (EditText) findViewById(R.id.editTextConfirmation);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        nextButton.setOnClickListener(view -> submit());

        confirmationEditText.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                submit();
            }
            return false;
        });
    }

    void setProgressVisibility(boolean inProgress) {
        confirmationEditText.setEnabled(!inProgress);
        nextButton.setEnabled(!inProgress);
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
    }

    void submit() {
        String code = confirmationEditText.getText().toString();

        // Only an empty code is rejected locally. Its length and format are left to the
        // verification call.
        if (code.isEmpty()) {
            Toast.makeText(this, "Please enter a confirmation code", Toast.LENGTH_SHORT).show();
            return;
        }

        sendVerification(code);
    }

    void sendVerification(String code) {
        setProgressVisibility(true);
        DataService.getInstance().verifyPhone(regInfo.getCellNumber(), code,
                (result, error) -> {
                    // As on the phone screen, result.authyError is read on error, so a non-null
                    // result must come with the error. The flag separates a wrong code from other
                    // failures.
                    if (error != null) {
                        setProgressVisibility(false);
                        String msg = result.authyError ? "Sorry, that code is not valid" :
                                "Sorry, there was an error confirming the code";
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Progress is not hidden on success, so the form stays locked while the
                        // database write runs.
                        createPaymentId();
                    }
                });
    }

    void createPaymentId() {
        // createPaymentId only delegates to updateDb.
        updateDb();
    }

    void updateDb() {
        // getCurrentUser is dereferenced directly. This depends on the account created and signed
        // in by RegCredentialsActivity earlier in the same flow.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final Map<String, Object> data = new HashMap<>();

        data.put("firstName", regInfo.getFirstName());
        // lastName is added only when present. updateChildren changes only the listed children, so
        // other fields already stored under this uid are kept.
        if (regInfo.getLastName() != null) {
            data.put("lastName", regInfo.getLastName());
        }
        data.put("cellphone", regInfo.getCellNumber());
        // paymentId is written even when null, and in Realtime Database a null value in
        // updateChildren removes that child.
        data.put("paymentId", regInfo.getPaymentId());
        FirebaseDatabase.getInstance().getReference("customers").child(uid).updateChildren(data, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                setProgressVisibility(false);
                Log.w(TAG, "Firebase error: " + databaseError.getMessage());
                Log.w(TAG, databaseError.getDetails());
                Toast.makeText(RegConfirmPhoneActivity.this, "Sorry, there was an error creating your account", Toast.LENGTH_LONG).show();
            }
            else {
                Intent intent = new Intent(RegConfirmPhoneActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every registration screen from the
                // stack, so Back from home can't return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
