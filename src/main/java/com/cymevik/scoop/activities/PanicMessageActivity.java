/*
 * Sends the user's panic messages as soon as the screen is created and lists the contacts returned
 * by DataService in a RecyclerView through PanicMsgContactAdapter. onCreate binds the views and
 * the adapter before it calls sendMessages, because the callback writes into sendingLayout,
 * txtTitle and adapter and needs them to be set.
 */
package com.cymevik.scoop.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymevik.scoop.R;
import com.cymevik.scoop.activities.panicmessage.PanicMsgContactAdapter;
import com.cymevik.scoop.models.scoopm.Trip;
import com.cymevik.scoop.services.DataService;

public class PanicMessageActivity extends AppCompatActivity {
    PanicMsgContactAdapter adapter;
    RecyclerView contactList;
    LinearLayout sendingLayout;
    TextView txtTitle;
    Trip trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_message);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sendingLayout = (LinearLayout) findViewById(R.id.llError);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        contactList = (RecyclerView) findViewById(R.id.contactList);
        contactList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new PanicMsgContactAdapter(this);
        contactList.setAdapter(adapter);

        // The trip extra is read only when the launching intent carries extras, so without them
        // trip stays null.
        if (getIntent().getExtras() != null) {
            trip = (Trip) getIntent().getExtras().getSerializable("trip");
        }

        // onCreate runs again each time the activity is recreated, so the send request is repeated
        // each time.
        sendMessages();
    }

    private void sendMessages() {
        // sendingLayout is shown while the request is pending and hidden when the callback runs,
        // whatever the outcome.
        sendingLayout.setVisibility(View.VISIBLE);
        DataService.getInstance().sendPanicMessages((result, error) -> {
            sendingLayout.setVisibility(View.GONE);
            // On error the adapter keeps no rows, and the title shows the same text as for an
            // empty contact list.
            if (error != null) {
                txtTitle.setText("You have no emergency contacts");
                return;
            }

            // Rows are appended even for an empty result. The title text changes only when the
            // result holds zero contacts.
            adapter.addAll(result);
            if (result.size() == 0) {
                txtTitle.setText("You have no emergency contacts");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen. The event still passes to the
        // superclass, and its return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
