/*
 * Displays a single text label in the loading-label layout. The text is stored in the fragment's
 * arguments by newInstance, which Android keeps across fragment recreation, and is read back each
 * time the view is built.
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

public class MessageFragment extends Fragment {

    private static final String MESSAGE_ARGUMENT = "MESSAGE";

    /**
     * Use this factory rather than the constructor so the message lands in the arguments bundle; a
     * null message gives an empty label.
     */
    public static MessageFragment newInstance(String message) {
        MessageFragment fragment = new MessageFragment();

        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_ARGUMENT, message);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_label, container, false);

        TextView messageTextView = view.findViewById(R.id.textViewLabel);

        // Without arguments the label is cleared rather than left with the layout's text.
        if (getArguments() != null) {
            messageTextView.setText(getArguments().getString(MESSAGE_ARGUMENT));
        } else {
            messageTextView.setText(null);
        }

        return view;
    }
}
