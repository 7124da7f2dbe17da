/*
 * Chat message model. The three-argument constructor builds an outgoing message from a customer to
 * a driver, and firebaseHashValues flattens the fields into a map keyed by the Refs.Chat paths for
 * writing to the database.
 */
package com.cymevik.scoop.models.scoopm;

import com.cymevik.scoop.references.Refs;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Message {

    public String recipientId;
    public UserType recipientType;

    public String senderId;
    public UserType senderType;

    public String body;
    public List<String> seenBy;
    public Double sentAt;

    public Message(final String body,
                   final String recipientId,
                   final String senderId) {

        this.body = body;
        this.recipientId = recipientId;
        this.recipientType = UserType.DRIVER;
        // The sender starts as the only reader; singletonList is immutable, so this list cannot be
        // added to later.
        this.seenBy = Collections.singletonList(senderId);
        this.senderId = senderId;
        this.senderType = UserType.CUSTOMER;
        // Send time as epoch milliseconds, stored in a Double.
        this.sentAt = (double) new Date().getTime();

    }

    public Message() { }

    // Both type fields must be set, because getRawValue is called on each; a Message built with
    // the no-argument constructor has them null and throws here.
    public HashMap<String, Object> firebaseHashValues() {

        final HashMap<String, Object> values = new HashMap<>();

        values.put(Refs.Chat.RECIPIENT_ID.path, this.recipientId);
        values.put(Refs.Chat.RECIPIENT_TYPE.path, this.recipientType.getRawValue());
        values.put(Refs.Chat.SENDER_ID.path, this.senderId);
        values.put(Refs.Chat.SENDER_TYPE.path, this.senderType.getRawValue());
        values.put(Refs.Chat.BODY.path, this.body);
        values.put(Refs.Chat.SEEN_BY.path, this.seenBy);
        values.put(Refs.Chat.SENT_AT.path, this.sentAt);
        return values;

    }

}
