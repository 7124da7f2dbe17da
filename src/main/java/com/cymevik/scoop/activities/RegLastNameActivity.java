/*
 * Collects the last name as the second registration step. It takes the RegInfo that
 * RegFirstNameActivity put in the intent under "regInfo", sets the last name on that object, and
 * passes the same object on to RegCredentialsActivity under the same key.
 */
package com.cymevik.scoop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.registration.RegInfo;

public class RegLastNameActivity extends AppCompatActivity {


	RegInfo regInfo;

	EditText lastNameEditText;
	ImageButton nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_last_name);

		// The key must match the one the previous screen used; if no such extra is present, this
		// returns null.
		regInfo = getIntent().getParcelableExtra("regInfo");

		lastNameEditText = findViewById(R.id.editTextLastName);
		nextButton = findViewById(R.id.nextButton);
		nextButton.setOnClickListener(v -> {
			submit();
		});

		lastNameEditText.setOnKeyListener((v, keyCode, event) -> {
			// Acts only on ACTION_UP, so one Enter press submits once instead of twice.
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				submit();
			}
			// Not consuming the event lets the EditText keep its own handling of the key.
			return false;
		});
	}

	void submit() {
		String lastNameString = lastNameEditText.getText().toString();
		// Only an empty string stops the step; the toast shows and nothing is passed on.
		if (lastNameString.isEmpty()) {
			Toast.makeText(this, "Please enter a valid last name", Toast.LENGTH_SHORT).show();
			return;
		}
		regInfo.setLastName(lastNameString);
		Intent intent = new Intent(this, RegCredentialsActivity.class);
		intent.putExtra("regInfo", regInfo);
		startActivity(intent);
	}
}
