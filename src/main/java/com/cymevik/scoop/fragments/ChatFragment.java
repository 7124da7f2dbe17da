/*
 * Shows the chat for the current trip between the signed-in user and the trip's driver. onCreate
 * subscribes through ChatService, and each incoming message is appended to the adapter that
 * onCreateView attaches to the list. The send button builds a Message from the typed text, the
 * current trip's driver id and the user's uid, sends it under the trip key, then clears the field.
 * Back presses go to the host activity, which onAttach requires to implement ChatFragmentListener;
 * the subscription lives from onCreate to onDestroy, while views are rebuilt in each onCreateView.
 */
package com.cymevik.scoop.fragments;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.cymevik.scoop.R;
import com.cymevik.scoop.fragments.chat.ChatArrayAdapter;
import com.cymevik.scoop.models.scoopm.Driver;
import com.cymevik.scoop.models.scoopm.Message;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.services.ChatService;
import com.cymevik.scoop.util.KeyboardUtil;

public class ChatFragment extends Fragment {

    /**
     * Callback the host activity must provide; onAttach throws otherwise, so the back button can
     * call it without a null check while attached.
     */
    public interface ChatFragmentListener {
        void onChatFragmentBack();
    }

    private ChatFragmentListener listener;

    private ListView listView;
    private TextView sendButton;
    private EditText messageEditText;

    private ChatArrayAdapter chatArrayAdapter;
    private ChatService chatService;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes by the current trip's key and the signed-in user's uid, so a current trip and
        // a signed-in user must already exist or this throws. An error is shown; other callbacks
        // with a null message are ignored.
        chatService = ChatService.instance();
        chatService.observeMessage(Database.getInstance().getTrips().getCurrentValue().getValue().key, FirebaseAuth.getInstance().getCurrentUser().getUid(),
                (message, error) -> {
                    if (message != null) {
                        chatArrayAdapter.add(message);
                    } else if (error != null && getContext() != null) {
                        Toast.makeText(getContext(), "Unable to load messages", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in onCreate, so a closed chat gets no more messages.
        chatService.removeMessageObserver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        ImageView backButton = view.findViewById(R.id.buttonBack);
        sendButton = view.findViewById(R.id.buttonSend);
        TextView driverTextView = view.findViewById(R.id.driverNameTextView);
        messageEditText = view.findViewById(R.id.messageEditText);
        listView = view.findViewById(R.id.listView);

        // A fresh adapter is made for each view, so messages added before a view rebuild are not
        // carried into the new list.
        chatArrayAdapter = new ChatArrayAdapter(getActivity(), R.layout.list_item_chat_right);

        listView.setAdapter(chatArrayAdapter);
        // TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list scroll to its end whenever the adapter's
        // data changes, even if the user has scrolled up.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);

        backButton.setOnClickListener(v -> listener.onChatFragmentBack());

        messageEditText.requestFocus();
        // Raises the field while it has focus and, on losing focus, hides the soft keyboard using
        // the fragment view's window token; with no context the keyboard is left as is.
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
            messageEditText.setElevation(hasFocus ? 8 : 1);

            if (!hasFocus) {
                if (getContext() == null) {
                    return;
                }
                InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null) {
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                //Keyboard is hidden
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the send button follows the text: typing "a" enables it,
                // and deleting that last character (length 0) disables it again.
                update();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Clearing the field after sending fires onTextChanged, which disables the button until
        // new text is typed; the trip and user are read again at click time, not cached.
        sendButton.setOnClickListener(v -> {
            Message message = new Message(messageEditText.getText().toString(), Database.getInstance().getTrips().getCurrentValue().getValue().getDriverId(),
                    FirebaseAuth.getInstance().getCurrentUser().getUid());
            ChatService.instance().send(message, Database.getInstance().getTrips().getCurrentValue().getValue().key, FirebaseAuth.getInstance().getCurrentUser().getUid());
            messageEditText.setText("");
        });


        // The driver name is read once when the view is built; if no driver is current yet, the
        // label keeps its layout text and is not updated later.
        final Driver driver = Database.getInstance().getDrivers().getCurrentValue().getValue();
        if (driver != null) {
            driverTextView.setText(String.format("%s %s", driver.getFirstName(), driver.getLastName()));
        }

        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Selects the last row after each change, e.g. with 5 messages it selects index 4,
                // keeping the newest message in view.
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });

        return view;
    }

    private void update() {
        // Any non-empty text counts, including only spaces.
        sendButton.setEnabled(messageEditText.getText().length() > 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground.
        KeyboardUtil.hide(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ChatFragmentListener) {
            listener = (ChatFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ChatFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a destroyed activity.
        listener = null;
    }
}
