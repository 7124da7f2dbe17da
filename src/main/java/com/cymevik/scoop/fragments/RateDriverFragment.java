/*
 * Asks the user to rate the trip's driver with thumbs up or down, or to skip, reporting the choice
 * to the host activity. It observes the current driver value to fill in the name and load the
 * profile photo from Firebase Storage through Glide. A report-problem button opens an email app
 * addressed to the support address. The observer is registered in onCreateView and removed in
 * onDestroyView; the host must implement RateDriverFragmentListener or onAttach throws.
 */
package com.cymevik.scoop.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cymevik.scoop.R;
import com.cymevik.scoop.references.Refs;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.settings.GlideApp;
import com.cymevik.scoop.util.ContextUtilKt;

public class RateDriverFragment extends Fragment {

    /**
     * Vote is true for thumbs up and false for thumbs down; skip calls cancel instead of voting.
     */
    public interface RateDriverFragmentListener {
        void onRateDriverFragmentVote(boolean vote);

        void onRateDriverFragmentCancel();
    }

    private RateDriverFragmentListener listener;

    /**
     * Handle returned by observe, kept so onDestroyView can unregister the observer.
     */
    private Integer driverHandle;

    private StorageReference storageReference;

    public static RateDriverFragment newInstance() {
        return new RateDriverFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_driver, container, false);

        TextView driverNameTextView = view.findViewById(R.id.textViewDriverName);
        ImageButton thumbsUp = view.findViewById(R.id.thumbsUpButton);
        ImageButton thumbsDown = view.findViewById(R.id.thumbsDownButton);
        TextView skipTextView = view.findViewById(R.id.skipButton);

        thumbsUp.setOnClickListener(v -> {
            listener.onRateDriverFragmentVote(true);
        });

        thumbsDown.setOnClickListener(v -> {
            listener.onRateDriverFragmentVote(false);
        });

        skipTextView.setOnClickListener(v -> {
            listener.onRateDriverFragmentCancel();
        });

        view.findViewById(R.id.reportProblemButton).setOnClickListener(v -> {
            // The email helper needs the activity, so a detached fragment ignores the click.
            if (getActivity() == null) {
                return;
            }

            if (!ContextUtilKt.startEmailActivity(getActivity(),
                    new String[]{ getString(R.string.support_email_address)}, "Feedback from Android User")) {
                Toast.makeText(getContext(), "Unable to send feedback message. No email apps are available", Toast.LENGTH_LONG).show();
            }
        });


        // The callback may run each time the current driver changes; the name label is updated on
        // every call, while the photo is guarded below.
        driverHandle = Database.getInstance().getDrivers().getCurrentValue().observe(o -> {
            if (o.getValue() == null) {
                // No driver yet leaves the view unchanged; the callback's return value is always
                // null.
                return null;
            }

            // Skips updates once the fragment is detached, since the string lookup and Glide need
            // the activity and its application.
            if (getActivity() == null || getActivity().getApplication() == null) {
                return null;
            }

            driverNameTextView.setText(getActivity().getString(R.string.text_driver_full_name, o.getValue().getFirstName(), o.getValue().getLastName()));

            // The non-null reference acts as a once-only guard. The photo is loaded for the first
            // driver this view sees and not reloaded on later changes. The path is the profiles
            // root plus the driver key.
            if (storageReference == null) {
                storageReference = FirebaseStorage.getInstance().getReference().child(Refs.Root.REF_STORAGE_PROFILES.path).child(o.getValue().key);
                GlideApp.with(getActivity().getApplication())
                        .load(storageReference)
                        .into((ImageView) view.findViewById(R.id.driverImageView));
            }

            return null;
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RateDriverFragmentListener) {
            // Enforces the listener contract so the button handlers can call it directly while
            // attached.
            listener = (RateDriverFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RateDriverFragmentListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (driverHandle != null) {
            Database.getInstance().getDrivers().getCurrentValue().removeObserver(driverHandle);
        }
        // The next view loads the photo again.
        storageReference = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so no reference to the old activity is kept.
        listener = null;
    }
}
