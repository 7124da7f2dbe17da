/*
 * Lists the outcome of each panic message sent to a contact. addAll replaces the adapter's list
 * with the given results and tells the RecyclerView to redraw. Each row then shows the contact's
 * name and a status text, both taken from the TwilioMessageResponse inside that row's
 * AsyncTaskResult.
 */
package com.cymevik.scoop.activities.panicmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.twilio.TwilioMessageResponse;
import com.cymevik.scoop.util.AsyncTaskResult;

import java.util.ArrayList;

public class PanicMsgContactAdapter extends RecyclerView.Adapter<PanicMsgContactAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; row n of the list always shows element n of this list.
     */
    private ArrayList<AsyncTaskResult<TwilioMessageResponse>> values = new ArrayList<>();

    public PanicMsgContactAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen until the next addAll. If the copy throws, for example on a null list, the list
     * stays empty after clear and the redraw still runs.
     */
    public void addAll(ArrayList<AsyncTaskResult<TwilioMessageResponse>> contactsMessages){
        try{
            this.values.clear();
            this.values.addAll(contactsMessages);
        } catch (Exception e){
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.list_item_panic_message_response, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TwilioMessageResponse response = values.get(position).getResult();
        final String contact = response.getName();

        holder.tvName.setText(contact);
        holder.txtSendingStatus.setText(response.getStatusAsResult());

    }

    @Override
    public int getItemCount() {
        return values.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, txtSendingStatus;

        /**
         * Looks up both TextViews once per holder, so binding a recycled row only sets their text.
         */
        ViewHolder(View rootView) {
            super(rootView);
            tvName = (TextView) rootView.findViewById(R.id.editText);

            txtSendingStatus = (TextView) rootView.findViewById(R.id.txtSendingStatus);
        }
    }
}
