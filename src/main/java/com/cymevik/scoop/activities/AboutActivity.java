/*
 * Fills the about screen with the app's label and a version line built from its own package info,
 * with versionName and versionCode formatted into the about_version string.
 */
package com.cymevik.scoop.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;

/**
 * The app's name and version, read from its package info.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // If the lookup fails, only the name falls back to app_name; the version text keeps
        // whatever the layout gives it.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.appNameTextView)).setText(info.applicationInfo.loadLabel(getPackageManager()));
            ((TextView) findViewById(R.id.versionTextView)).setText(getString(R.string.about_version, info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.appNameTextView)).setText(R.string.app_name);
        }
    }
}
