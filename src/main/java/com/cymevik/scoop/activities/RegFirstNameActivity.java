/*
 * Collects the first name as the opening step of registration. A fresh RegInfo is filled in and
 * handed to RegLastNameActivity as a Parcelable extra under the key "regInfo", and that screen
 * reads it back under the same key. The Next button and the Enter key both lead to submit, which
 * checks the text before moving on.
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

public class RegFirstNameActivity extends AppCompatActivity {

	/**
	 * Created once per activity instance, so coming back here and submitting again reuses and
	 * overwrites this same object.
	 */
	RegInfo regInfo = new RegInfo();

	EditText firstNameEditText;
	ImageButton nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_first_name);

		firstNameEditText = findViewById(R.id.editTextFirstName);
		nextButton = findViewById(R.id.nextButton);
		nextButton.setOnClickListener(v -> {
			submit();
		});

		firstNameEditText.setOnKeyListener((v, keyCode, event) -> {
			// Acts only on ACTION_UP, so one Enter press submits once rather than on both key down
			// and key up.
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				submit();
			}
			// Returning false leaves the event unconsumed, so the EditText still gets its normal
			// key handling.
			return false;
		});
	}

	void submit() {
		String firstNameString = firstNameEditText.getText().toString();
		// Only a zero-length string is refused; any other text, including spaces, is accepted.
		if (firstNameString.isEmpty()) {
			Toast.makeText(this, "Please enter a valid first name", Toast.LENGTH_SHORT).show();
			return;
		}
		regInfo.setFirstName(firstNameString);
		Intent intent = new Intent(this, RegLastNameActivity.class);
		intent.putExtra("regInfo", regInfo);
		startActivity(intent);
	}
}
