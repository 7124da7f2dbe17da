/*
 * Collects the pickup and drop-off as Place values and creates a trip once both are set. Typing in
 * a field sends a Places autocomplete request, and choosing a suggestion geocodes its place id for
 * coordinates and address before setPlace stores it. The pickup starts from the current location
 * and is reverse geocoded, while history rows set the drop-off directly. pickup, dropOff and
 * settingText are shared by the text watchers and the callbacks, and every write the code makes to
 * a field goes through setText so the watcher does not clear the chosen place.
 */
package com.cymevik.scoop.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.cymevik.scoop.R;
import com.cymevik.scoop.databinding.ActivityLocationPickerBinding;
import com.cymevik.scoop.models.Trips;
import com.cymevik.scoop.models.googleapis.GeocodeJson;
import com.cymevik.scoop.models.other.AddressDetail;
import com.cymevik.scoop.models.other.GooglePlaceDetail;
import com.cymevik.scoop.models.scoopm.Trip;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.references.database.TripsCustomer;
import com.cymevik.scoop.references.google.GoogleApis;
import com.cymevik.scoop.references.platform.HttpReference;
import com.cymevik.scoop.references.platform.RequestableHttpReference;
import com.cymevik.scoop.stores.LocationStore;
import com.cymevik.scoop.stores.NewTripStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

/**
 * Picks the new trip's pickup and drop-off. The pickup starts at the rider's current location;
 * typing in either field lists place suggestions, and the recent drop-offs are listed below. Once
 * both ends are chosen the new trip is created and the screen finishes with RESULT_OK.
 */
public class LocationPickerActivity extends AppCompatActivity {
    /**
     * Sent as the key parameter with the autocomplete request and the place-id geocode request.
     */
    private static final String KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    ActivityLocationPickerBinding binding;
    /**
     * Null until chosen, and reset to null by any typing in its field; setPlace creates the trip
     * only when both this and dropOff are non-null.
     */
    Place pickup;
    Place dropOff;
    /** True while the code, not the rider, writes a field, so no suggestions are asked for. */
    boolean settingText = false;

    /** GET {GoogleApis}/maps/api/place/autocomplete/json, the place suggestions for the typed text. */
    private final RequestableHttpReference<GooglePlaceDetail> autocomplete = new RequestableHttpReference<>("json",
            new HttpReference("autocomplete", new HttpReference("place", GoogleApis.getInstance().getMaps().getApi())),
            GooglePlaceDetail.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_location_picker);
        binding.setCustomer(Database.getInstance().getCustomers().getCurrentAndroidBindable());
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        // Registered before the pickup is filled below; since setPlace writes through setText,
        // that first write sends no suggestion request.
        watch(binding.pickupEditTExt, binding.pickupListView, true);
        watch(binding.dropOffEditText, binding.dropOffListView, false);
        binding.locationHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The history is the list shown whenever no suggestion list is open.
        showHistory();

        LatLng here = LocationStore.getInstance().getCoordinates().getValue();
        if (here != null) {
            // Starts with no place id or address, only the label and the coordinates, so the
            // pickup is usable before geocoding answers.
            Place current = new Place(null, getString(R.string.location_picker_current_location), null, here);
            // dropOff is still null at this point, so this only fills the pickup field and creates
            // no trip.
            setPlace(current, true, current.getName());
            GoogleApis.getInstance().getMaps().getApi().getGeocode().getJson().get(here, (json, error) -> {
                // Kept only while the rider hasn't chosen another pickup in the meantime.
                if (json != null && json.getResults().length > 0 && pickup == current) {
                    GeocodeJson.Result result = json.getResults()[0];
                    // Keeps the current-location label as the name but takes the place id and
                    // formatted address of the first result.
                    pickup = new Place(result.getPlace_id(), current.getName(), result.getFormatted_address(), here);
                    setText(binding.pickupEditTExt, result.getFormatted_address());
                }
                return Unit.INSTANCE;
            });
        }
        binding.dropOffEditText.requestFocus();
    }

    private void watch(EditText field, ListView list, boolean isPickup) {
        field.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes made through setText are ignored here, so filling a field from a chosen
                // place keeps that place.
                if (settingText) { return; }
                // Typed text no longer names the chosen place.
                if (isPickup) { pickup = null; } else { dropOff = null; }
                suggest(field, list, s.toString(), isPickup);
            }
        });
    }

    private void suggest(EditText field, ListView list, String input, boolean isPickup) {
        // Blank or whitespace-only input hides both suggestion lists and shows the history, with
        // no request sent.
        if (input.trim().isEmpty()) {
            showList(null);
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("input", input);
        parameters.put("key", KEY);
        // Each change sends its own request, so answers can arrive out of order. For example, if
        // the rider types "Ma" and then "Mai" and the answer for "Ma" arrives last, the check
        // below drops it because the field now reads "Mai".
        autocomplete.request("GET", parameters, null, null, (detail, error) -> {
            // An answer for text the rider has since changed is dropped.
            if (!input.equals(field.getText().toString())) { return Unit.INSTANCE; }
            // A failed request or missing predictions gives an empty list, which still replaces
            // the shown list.
            List<AddressDetail> predictions = detail == null || detail.predictions == null ? new ArrayList<>() : detail.predictions;
            List<String> descriptions = new ArrayList<>();
            for (AddressDetail prediction : predictions) { descriptions.add(prediction.description); }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descriptions));
            // predictions is captured so the tapped position maps to the same suggestion whose
            // description that row shows.
            list.setOnItemClickListener((parent, view, position, id) -> choose(predictions.get(position), isPickup));
            showList(list);
            return Unit.INSTANCE;
        });
    }

    /** Shows one suggestion list, or the history when list is null. */
    private void showList(ListView list) {
        binding.pickupListView.setVisibility(list == binding.pickupListView ? View.VISIBLE : View.GONE);
        binding.dropOffListView.setVisibility(list == binding.dropOffListView ? View.VISIBLE : View.GONE);
        binding.locationHistoryRecyclerView.setVisibility(list == null ? View.VISIBLE : View.GONE);
    }

    /** The suggestion's coordinates and address come from geocoding its place id. */
    private void choose(AddressDetail suggestion, boolean isPickup) {
        showList(null);
        // The overlay stays up until the geocode answers, whether it succeeds or not.
        binding.progressLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("place_id", suggestion.place_id);
        parameters.put("key", KEY);
        GoogleApis.getInstance().getMaps().getApi().getGeocode().getJson().request("GET", parameters, null, null, (json, error) -> {
            binding.progressLayout.setVisibility(View.GONE);
            // A missing response, a non-OK status or empty results leave the place unchanged and
            // show a toast.
            if (json == null || json.getStatus() != GeocodeJson.Status.OK || json.getResults().length == 0) {
                Toast.makeText(this, R.string.location_picker_failed, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
            GeocodeJson.Result result = json.getResults()[0];
            // The short main text names the place when structured formatting is present, otherwise
            // the full description is used; the field itself shows the full description.
            String name = suggestion.structured_formatting != null ? suggestion.structured_formatting.main_text : suggestion.description;
            LatLng latLng = new LatLng(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
            setPlace(new Place(suggestion.place_id, name, result.getFormatted_address(), latLng), isPickup, suggestion.description);
            return Unit.INSTANCE;
        });
    }

    private void setPlace(Place place, boolean isPickup, String text) {
        setText(isPickup ? binding.pickupEditTExt : binding.dropOffEditText, text);
        if (isPickup) { pickup = place; } else { dropOff = place; }
        // Until both ends are set this only fills the field; setting the second end starts the
        // trip creation.
        if (pickup == null || dropOff == null) { return; }

        binding.progressLayout.setVisibility(View.VISIBLE);
        // On success the screen returns RESULT_OK and closes. On failure both places stay set, so
        // choosing either end again retries the creation.
        NewTripStore.getInstance().createNewTrip(pickup, dropOff, success -> {
            binding.progressLayout.setVisibility(View.GONE);
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, R.string.location_picker_failed, Toast.LENGTH_LONG).show();
            }
            return Unit.INSTANCE;
        });
    }

    private void setText(EditText field, String text) {
        // setText calls the watcher before it returns, so the flag is raised around it and lowered
        // afterwards, and later typing is handled again.
        settingText = true;
        field.setText(text);
        settingText = false;
    }

    /** The drop-offs of the rider's last ten trips, newest first, each place once. */
    private void showHistory() {
        TripsCustomer tripsCustomer = Database.getInstance().getTrips().getCurrentTripsCustomer();
        // With no current trips reference, no history adapter is set and the list stays empty.
        if (tripsCustomer == null) { return; }
        // limitToLast(10) takes the ten latest trips by createdAt; they come back as a map, so
        // they are sorted again below.
        tripsCustomer.orderBy("createdAt").limitToLast(10).get(Trips.class, (trips, error) -> {
            List<Trip> list = trips == null ? new ArrayList<>() : new ArrayList<>(trips.getValues().values());
            // Sorted descending by createdAt, with a missing time counted as 0, so undated trips
            // come last.
            Collections.sort(list, (a, b) -> Double.compare(b.getCreatedAt() == null ? 0 : b.getCreatedAt(), a.getCreatedAt() == null ? 0 : a.getCreatedAt()));
            List<Place> places = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (Trip trip : list) {
                // Trips without drop-off coordinates are skipped. seen keys on the address, so a
                // later trip to the same address adds nothing, and the newest one is kept because
                // the list is newest first.
                if (trip.getToLatLng() != null && seen.add(trip.getToAddress())) {
                    places.add(new Place(trip.getToPlaceId(), trip.getToPlaceName(), trip.getToAddress(), trip.getToLatLng()));
                }
            }
            binding.locationHistoryRecyclerView.setAdapter(new HistoryAdapter(places));
            return Unit.INSTANCE;
        });
    }

    /**
     * Each row is a plain two-line item, with the name over the address.
     */
    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Place> places;

        HistoryAdapter(List<Place> places) { this.places = places; }

        @Override public int getItemCount() { return places.size(); }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Place place = places.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(place.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(place.getAddress());
            // Tapping a row sets the drop-off, with the place name as the field text.
            holder.itemView.setOnClickListener(v -> setPlace(place, false, place.getName()));
        }
    }
}
