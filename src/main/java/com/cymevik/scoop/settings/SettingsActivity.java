/*
 * Shows the settings layout and wires its two buttons, each of which starts its own screen for
 * changing the email or the phone number.
 */
package com.cymevik.scoop.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;

/**
 * The account settings: changing the email and the phone number.
 */
public class SettingsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    findViewById(R.id.changeEmailButton).setOnClickListener(v -> startActivity(new Intent(this, ChangeEmailActivity.class)));
    findViewById(R.id.changePhoneButton).setOnClickListener(v -> startActivity(new Intent(this, ChangePhoneActivity.class)));
  }
}
