/*
 * Second registration step: takes a phone number, asks DataService to send it a verification code,
 * then passes the RegInfo received from the previous screen on to RegConfirmPhoneActivity. The
 * Enter key and the next button both call submit, and setProgressVisibility locks the form while
 * the request runs.
 */
package com.cymevik.scoop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.registration.RegInfo;
import com.cymevik.scoop.services.DataService;

public class RegCellPhoneActivity extends AppCompatActivity {
    static final String TAG = "RegCellPhoneActivity";

    EditText phoneEditText;
    ImageButton nextButton;
    ProgressBar progressBar;

    RegInfo regInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_phone);

        // regInfo comes from the previous step under the "regInfo" key. It is updated here and
        // forwarded under the same key.
        regInfo = getIntent().getParcelableExtra("regInfo");

        phoneEditText = (EditText) findViewById(R.id.editTextPhone);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        nextButton.setOnClickListener(view -> submit());

        phoneEditText.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                submit();
            }
            return false;
        });
    }

    void setProgressVisibility(boolean inProgress) {
        phoneEditText.setEnabled(!inProgress);
        nextButton.setEnabled(!inProgress);
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
    }

    void submit() {
        // The input is turned into E.164 form with US as the default region, for example "(415)
        // 555-2671" becomes "+14155552671". Input that can't be converted returns null.
        final String phone = PhoneNumberUtils.formatNumberToE164(phoneEditText.getText().toString(), "US");

        if (phone == null || phone.isEmpty()) {
            Toast.makeText(RegCellPhoneActivity.this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
            return;
        }

        setProgressVisibility(true);

        DataService.getInstance().sendVerificationToPhone(phone, (result, error) -> {
            setProgressVisibility(false);
            // The error branch reads result.authyError, so DataService must pass a non-null result
            // together with an error. The flag picks between a message about the number not being
            // a mobile number and a generic message.
            if (error != null) {
                String toastMsg = result.authyError ?
                        "Error. Make sure you entered a mobile phone number" :
                        "There was an error sending the verification code";
                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
            } else {
                // The number is stored in its E.164 form, which the next screen sends along with
                // the code.
                regInfo.setCellNumber(phone);
                Intent intent = new Intent(this, RegConfirmPhoneActivity.class);
                intent.putExtra("regInfo", regInfo);
                startActivity(intent);
            }
        });
    }
}
