/*
 * Builds the on-ride sheet from FragmentOnRideBinding and gives it the current trip, driver and
 * time-remaining observables, so the sheet updates itself. The message field and a confirmed
 * cancel are passed to the host through OnRideFragmentListener. The call button fetches a proxy
 * number from the backend for the current trip. The host must implement the listener: onAttach
 * enforces this and onDetach drops the reference.
 */
package com.cymevik.scoop.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cymevik.scoop.R;
import com.cymevik.scoop.databinding.FragmentOnRideBinding;
import com.cymevik.scoop.models.scoopm.Trip;
import com.cymevik.scoop.references.backend.Backend;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.references.google.GoogleApis;
import com.cymevik.scoop.util.ContextUtil;

import kotlin.Unit;

/**
 * The sheet shown while a driver is on the way or the ride is under way: the driver, the car and
 * the time remaining, with calling the driver, the chat and cancelling.
 */
public class OnRideFragment extends Fragment implements ExpandableBottomSheetFragment {

    public interface OnRideFragmentListener {
        void onRideFragmentShowMessages();

        void onRideFragmentCancelTrip();
    }

    private OnRideFragmentListener listener;

    public static OnRideFragment newInstance() {
        return new OnRideFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        FragmentOnRideBinding binding = FragmentOnRideBinding.inflate(inflater, container, false);
        // The observables are passed rather than their values, so later trip, driver or time
        // changes redraw the sheet without this fragment doing anything.
        binding.setTrip(Database.getInstance().getTrips().getCurrentAndroidBindable());
        binding.setDriver(Database.getInstance().getDrivers().currentAndroidBindable);
        binding.setTimeRemaining(GoogleApis.getInstance().getTimeRemainingString());

        binding.callButton.setOnClickListener(v -> callDriver());
        binding.messageEditText.setOnClickListener(v -> listener.onRideFragmentShowMessages());
        // Cancelling needs confirmation; the negative button only closes the dialog.
        binding.cancelRideButton.setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setTitle(R.string.on_ride_cancel_title)
                .setMessage(R.string.on_ride_cancel_message)
                .setPositiveButton(R.string.on_ride_cancel, (dialog, which) -> listener.onRideFragmentCancelTrip())
                .setNegativeButton(R.string.on_ride_keep, null)
                .show());

        return binding.getRoot();
    }

    /**
     * The rider calls the trip's proxy number, which the backend connects to the driver.
     */
    private void callDriver() {
        Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();
        // Without a current trip, the tap does nothing.
        if (trip == null) { return; }

        Backend.getInstance().getApi().getPhoneProxy().getNumber().get(trip, (result, error) -> {
            if (result != null) {
                ContextUtil.call(getContext(), result.getProxyPhone());
            } else if (getContext() != null) {
                Toast.makeText(getContext(), R.string.on_ride_call_failed, Toast.LENGTH_LONG).show();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing here at attach means the click handlers that call the listener always have a
        // host to call.
        if (context instanceof OnRideFragmentListener) {
            listener = (OnRideFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnRideFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
