/*
 * Streams and posts chat messages stored in Firebase Realtime Database under the chat root, then
 * the order id, then the chat id, then the message child. observeMessage attaches a child listener
 * that passes each added message to a handler and reports cancellation as an error. It keeps the
 * reference and listener in fields so that removeMessageObserver can detach them later. send
 * pushes a message under a generated key.
 */
package com.cymevik.scoop.services;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.cymevik.scoop.models.scoopm.Message;
import com.cymevik.scoop.references.Refs;
import com.cymevik.scoop.util.AsyncHandler;
import com.cymevik.scoop.util.FirebaseUtil;

import java.util.HashMap;

public class ChatService {
    private DatabaseReference currentChatRef;
    private int currentChatMessagesHandle;
    private ChildEventListener currentChatMessagesListener;

    /**
     * Each call returns a new object, so observing and removing must go through the same retained
     * instance, or the listener stays attached.
     */
    public static ChatService instance() {
        return new ChatService();
    }

    /**
     * This works only after observeMessage has set currentChatRef; before that it throws a
     * NullPointerException.
     */
    private DatabaseReference currentChatMessagesRef() {
        return currentChatRef.child(Refs.Chat.MESSAGE.path);
    }

    public void observeMessage(String chatId, String orderId, AsyncHandler<Message, DatabaseError> handler) {
        // Replaces the chat reference and its listener on every call; the path is orderId then
        // chatId, the same order send uses.
        removeMessageObserver();
        // This runs after removeMessageObserver, so the old listener is detached from the old
        // reference before currentChatRef is overwritten.
        currentChatRef = Refs.Root.CHAT.ref().child(orderId).child(chatId);
        currentChatMessagesListener = currentChatMessagesRef()
                .addChildEventListener(
                        new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                Log.e("ChatService", "New chat " + dataSnapshot.getKey());
                                // Firebase fires this once for each existing message when the
                                // listener is attached, and then once for each new message; the
                                // handler gets whatever deserializeOrNull returns.
                                Message chatMessage = FirebaseUtil.deserializeOrNull(dataSnapshot, Message.class);
                                if(handler != null) {
                                    handler.onComplete(chatMessage, null);
                                }
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                Log.e("onChildChanged: ", "Chat");
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                Log.e("onChildRemoved: ", "Chat");
                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                                Log.e("onChildMoved: ", "Chat");
                            }

                            // The failure is reported with a null message, so handlers should
                            // check the error before they use the message.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e("onCancelled: ", "Chat");
                                if(handler != null) {
                                    handler.onComplete(null, databaseError);
                                }
                            }
                        }
                );
    }

    /**
     * Detaches the listener that observeMessage added, if any.
     */
    public void removeMessageObserver() {
        // Because of the null check, a first observeMessage call runs this safely with no chat
        // reference set, and repeated calls do nothing.
        if (currentChatMessagesListener != null) {
            currentChatMessagesRef().removeEventListener(currentChatMessagesListener);
            currentChatMessagesListener = null;
        }
    }

    private void observeCustomer( ) {
    }

    public void send(Message message, String chatId, String orderId) {
        HashMap<String, Object> hashValues = message.firebaseHashValues();
        // push() creates a child with a generated key that is ordered by time, so messages keep
        // their send order. The completion callback only logs, and callers get no failure signal.
        Refs.Root.CHAT.ref().child(orderId).child(chatId).child(Refs.Chat.MESSAGE.path).push().setValue(hashValues,
                (databaseError, databaseReference) -> {
                    if(databaseError != null) {
                        Log.e("ChatService", " ChatService: Couldn't push chat message"+ databaseError.getMessage());
                    } else {
                        Log.e("ChatService", " ChatService: pushed chat message : " + message.body);
                    }
                });
    }

}
