/*
 * Shows a progress layout whose label text comes from the fragment's arguments. newInstance stores
 * the message in the arguments bundle, and onCreateView reads it back each time the view is
 * inflated. Android restores arguments when it recreates the fragment, so the message is kept
 * without a field.
 */
package com.cymevik.scoop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymevik.scoop.R;

/**
 * A spinner with one text label supplied through newInstance.
 */
public class ProgressBarFragment extends Fragment {

    private static final String MESSAGE_ARGUMENT = "MESSAGE";

    public static ProgressBarFragment newInstance(String message) {
        ProgressBarFragment fragment = new ProgressBarFragment();

        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_ARGUMENT, message);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_bar, container, false);

        TextView messageTextView = view.findViewById(R.id.textViewLabel);
        // A fragment built without newInstance has no arguments, so the label is set to null and
        // shows no text.
        messageTextView.setText(getArguments() != null ? getArguments().getString(MESSAGE_ARGUMENT) : null);

        return view;
    }
}
