package com.cymevik.scoop.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.stores.LocationStore;

/**
 * Explains why the app needs the rider's location and asks for it. After "don't ask again" the
 * button opens the app's settings page instead. Finishes as soon as permission is granted.
 */
public class LocationPermissionsActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    TextView messageTextView;
    Button allowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permissions);

        messageTextView = findViewById(R.id.messageTextView);
        allowButton = findViewById(R.id.allowButton);
        allowButton.setOnClickListener(v -> {
            if (LocationStore.getInstance().userSaidDoNotAskAgain(this)) {
                LocationStore.getInstance().openSettings(this);
            } else {
                LocationStore.getInstance().requestPermissions(this, PERMISSIONS_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers coming back from the settings page with permission given there.
        if (LocationStore.getInstance().hasSufficientPermissions(this)) {
            finish();
            return;
        }
        update();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (LocationStore.getInstance().hasSufficientPermissions(this)) {
            finish();
        } else {
            update();
        }
    }

    private void update() {
        boolean toSettings = LocationStore.getInstance().userSaidDoNotAskAgain(this);
        messageTextView.setText(toSettings ? R.string.permissions_settings_message : R.string.permissions_message);
        allowButton.setText(toSettings ? R.string.permissions_open_settings : R.string.permissions_allow);
    }
}
