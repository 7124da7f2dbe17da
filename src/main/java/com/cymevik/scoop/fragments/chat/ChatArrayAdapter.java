/*
 * Adapts chat Message objects into list rows, choosing one of two row layouts by the message's
 * recipient type and showing its body text. Messages come in through add, which stores each one in
 * a local list that getCount and getItem read, and also passes it to the base adapter.
 */
package com.cymevik.scoop.fragments.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.scoopm.Message;
import com.cymevik.scoop.models.scoopm.UserType;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<Message> {

    /**
     * Backs getCount and getItem, and is only filled through add.
     */
    private List<Message> chatMessageList = new ArrayList<>();

    public ChatArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(Message object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public Message getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Message chatMessageObj = getItem(position);
        // With no message at this position, the incoming convertView is returned unchanged.
        if(chatMessageObj == null) return row;
        // A message addressed to a CUSTOMER uses the other-participant layout, and any other
        // recipient type uses the right-side layout.
        if (chatMessageObj.recipientType.equals(UserType.CUSTOMER)) {
            row = inflater.inflate(R.layout.list_item_chat_other_participant, parent, false);
        } else {
            row = inflater.inflate(R.layout.list_item_chat_right, parent, false);
        }
        // Both layouts must contain a TextView with id msgr.
        TextView chatText = (TextView) row.findViewById(R.id.msgr);
        chatText.setText(chatMessageObj.body);
        return row;
    }
}
