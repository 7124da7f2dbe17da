/*
 * Wires two buttons to reach support: one dials the support number through ContextUtil.call, the
 * other starts an email to the support address with the help subject.
 */
package com.cymevik.scoop.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.util.ContextUtil;
import com.cymevik.scoop.util.ContextUtilKt;

/**
 * Reaching support by phone or by email.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.callButton).setOnClickListener(v -> ContextUtil.call(this, getString(R.string.support_phone_number)));
        findViewById(R.id.emailButton).setOnClickListener(v -> {
            // When startEmailActivity reports false, the tap shows a long toast instead of doing
            // nothing.
            if (!ContextUtilKt.startEmailActivity(this, new String[]{ getString(R.string.support_email_address) }, getString(R.string.help_email_subject))) {
                Toast.makeText(this, R.string.help_no_email_app, Toast.LENGTH_LONG).show();
            }
        });
    }
}
