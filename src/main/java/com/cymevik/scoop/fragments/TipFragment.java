/*
 * Offers preset tip percentages, a custom tip and no tip, forwarding the choice to the host
 * activity. Presets are sent as fractions of the fare, no tip as null, and the custom option goes
 * to a separate callback so the host can show another screen. The host must implement
 * TipFragmentListener or onAttach throws.
 */
package com.cymevik.scoop.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymevik.scoop.R;

public class TipFragment extends Fragment {
    public interface TipFragmentListener {
        /**
         * Tip is a fraction such as 0.15 for 15%, or null when the user picks no tip.
         */
        void onTipFragmentChargeTip(Double tip);

        void onTipFragmentCustomTip();
    }

    private TipFragmentListener listener;

    public static TipFragment newInstance() {
        return new TipFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip, container, false);

        TextView tenPercentButton = view.findViewById(R.id.tenPercentButton);
        TextView fifteenPercentButton = view.findViewById(R.id.fifteenPercentButton);
        TextView twentyPercentButton = view.findViewById(R.id.twentyPercentButton);
        TextView customTipTextView = view.findViewById(R.id.customTipButton);
        TextView noTipTextView = view.findViewById(R.id.noTipButton);

        // The three presets map to 0.1, 0.15 and 0.2, i.e. 10%, 15% and 20%.
        tenPercentButton.setOnClickListener(v -> callListener(0.1d));
        fifteenPercentButton.setOnClickListener(v -> callListener(0.15d));
        twentyPercentButton.setOnClickListener(v -> callListener(0.2d));
        customTipTextView.setOnClickListener(v -> listener.onTipFragmentCustomTip());
        // No tip sends null rather than 0, letting the host tell it apart from a percentage.
        noTipTextView.setOnClickListener(v -> callListener(null));

        return view;
    }

    private void callListener(Double tip) {
        listener.onTipFragmentChargeTip(tip);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast when the host lacks the callbacks, so the click handlers can use the listener
        // without null checks.
        if (context instanceof TipFragmentListener) {
            listener = (TipFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TipFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
