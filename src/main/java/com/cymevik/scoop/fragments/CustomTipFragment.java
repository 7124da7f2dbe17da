/*
 * Lets the user type a custom tip in whole currency units, validates it and passes it to the host
 * activity in cents. An empty field means no tip and is reported as 0 cents; text that does not
 * parse shows a toast, and a non-zero amount below StripeStore.MINIMUM_CHARGE is refused. The back
 * link is hidden when the trips store reports a zero estimate, and the host must implement
 * CustomTipFragmentListener or onAttach throws.
 */
package com.cymevik.scoop.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymevik.scoop.R;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.stores.StripeStore;

public class CustomTipFragment extends Fragment {

    public interface CustomTipFragmentListener {
        void onCustomTipFragmentCharge(Integer tipInCents);

        void onCustomTipFragmentBack();
    }

    private CustomTipFragmentListener listener;

    private EditText tipEditText;

    public static CustomTipFragment newInstance() {
        return new CustomTipFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_tips, container, false);

        tipEditText = view.findViewById(R.id.tipEditText);

        TextView backTextView = view.findViewById(R.id.backTextView);
        // With a zero estimate there is nothing to go back to, so the back link is removed from
        // the layout (GONE, not just invisible).
        backTextView.setVisibility(Database.getInstance().getTrips().getEstimateIsZero() ? View.GONE : View.VISIBLE);
        backTextView.setOnClickListener(v -> {
            listener.onCustomTipFragmentBack();
        });

        View nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {
            // The keyboard is hidden first, even when the input then fails validation.
            hideKeyboard();

            String amount = tipEditText.getText().toString();
            // An empty field becomes "0", which leads to a zero-cent charge rather than an error.
            if (amount.length() == 0) {
                amount = "0";
            }

            double value;
            try {
                // Any parse failure, e.g. "abc" or "1,50", shows a toast and sends nothing to the
                // listener.
                value = Double.parseDouble(amount);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero is always accepted as "no tip"; any other value is compared to MINIMUM_CHARGE
            // in the same units the user typed.
            if (value == 0) {
                listener.onCustomTipFragmentCharge(0);
            } else if (value < StripeStore.MINIMUM_CHARGE) {
                Toast.makeText(getActivity(), "Tip must be at least 50 cents", Toast.LENGTH_SHORT).show();
            } else {
                // Converts to cents with rounding to the nearest cent, e.g. "2.5" gives 250 and
                // "1.239" gives 123.9, rounded to 124.
                Integer valueInCents = Math.round((float) value * 100f);
                listener.onCustomTipFragmentCharge(valueInCents);
            }

        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CustomTipFragmentListener) {
            listener = (CustomTipFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CustomTipFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Does nothing when detached or when no view has focus, since the keyboard is hidden through
     * the focused view's window token.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();

        if (focusedView == null) {
            return;
        }

        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
}
