/*
 * Confirms that a reset email was sent, shows the address from the "email" intent extra, and leads
 * back to the login screen.
 */
package com.cymevik.scoop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;

public class PasswordResetConfirmationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_confirmation);

        ActionBar ab = getSupportActionBar();
        // The up arrow is turned off, so the action bar offers no way back to the reset form.
        ab.setDisplayHomeAsUpEnabled(false);

        Intent intent = getIntent();
        final String email = intent.getStringExtra("email");

        TextView textView = findViewById(R.id.resetConfirmationLabel);
        textView.setText(getResources().getString(R.string.password_reset_confirmation_label, email));

        ImageButton nextButton = (ImageButton) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to login page
                Intent intent = new Intent(PasswordResetConfirmationActivity.this, LoginActivity.class);
                // With CLEAR_TOP, if LoginActivity is already in the back stack, the activities
                // above it, including both reset screens, are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
