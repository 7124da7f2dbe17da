/*
 * Lets the user add, select or delete Stripe payment cards. A list observer on
 * StripeStore.getPaymentMethods rebuilds the ListView adapter each time the list changes, and the
 * handle it returns is released in onDestroy. A tap selects a card and records its id in
 * StripeStore, on the current Customer and in NewTripStore before the screen finishes with
 * RESULT_OK. A long press asks for confirmation and then detaches the card. The add button
 * validates the card widget and then asks StripeStore to create the payment method and attach it
 * to the customer.
 */
package com.cymevik.scoop.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cymevik.scoop.R;
import com.cymevik.scoop.references.database.Customer;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.stores.NewTripStore;
import com.cymevik.scoop.stores.StripeStore;
import com.cymevik.scoop.util.Observable;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardMultilineWidget;

import java.util.List;
import java.util.Objects;

public class PaymentOptionsActivity extends AppCompatActivity {
    private Button addCardButton;
    private CardMultilineWidget cardWidget;
    private ListView cardsListView;
    private ProgressBar progressBar;
    private RelativeLayout listViewProgressLayout;
    /**
     * Handle returned by observe. onDestroy passes it to removeObserver.
     */
    private int paymentMethodsHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);

        cardsListView = findViewById(R.id.cardsListView);
        progressBar = findViewById(R.id.progressBar);
        cardWidget = findViewById(R.id.cardWidget);
        addCardButton = findViewById(R.id.addCardButton);
        listViewProgressLayout = findViewById(R.id.listViewProgressLayout);

        addCardButton.setOnClickListener(view -> addCard());

        cardsListView.setOnItemClickListener((parent, view, position, id) -> {
            final BaseAdapter baseAdapter = (BaseAdapter) parent.getAdapter();
            // notifyDataSetChanged makes getView run again, so each check mark is redrawn from the
            // selection held in the store.
            baseAdapter.notifyDataSetChanged();
            selectCard((PaymentMethod) parent.getItemAtPosition(position));
        });

        // Returning true consumes the long press, so the item click listener doesn't also select
        // the card. Rows whose payment method has no id are ignored.
        cardsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            final BaseAdapter baseAdapter = (BaseAdapter) parent.getAdapter();
            baseAdapter.notifyDataSetChanged();
            final PaymentMethod paymentMethod = (PaymentMethod) parent.getItemAtPosition(position);
            if (paymentMethod.id == null) {
                return true;
            }

            detachCard(paymentMethod.id);
            return true;
        });

        StripeStore stripeStore = StripeStore.getInstance();

        // Each new non-null list value replaces the adapter with a new one. A null value leaves
        // the current adapter and rows unchanged.
        paymentMethodsHandle = stripeStore.getPaymentMethods().observe((Observable<List<PaymentMethod>> observable) -> {
            if (observable.getValue() == null) {
                return null;
            }
            final CardsListAdapter cardsListAdapter = new CardsListAdapter(PaymentOptionsActivity.this,
                    observable.getValue());
            cardsListView.setAdapter(cardsListAdapter);
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the store from calling back into this destroyed activity and
        // keeps the store from holding a reference to it.
        StripeStore.getInstance().getPaymentMethods().removeObserver(paymentMethodsHandle);
    }

    /**
     * While loading, the add button is hidden and the spinner is shown, so a second add can't be
     * started during the request.
     */
    private void setIsLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        addCardButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void setListViewIsLoading(boolean loading) {
        listViewProgressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void addCard() {
        // Checks run in a fixed order: missing details, then card number, expiry and CVC. Only the
        // first failure is reported as a toast.
        final Card card = cardWidget.getCard();
        if (card == null) {
            Toast.makeText(this, "Please enter card details", Toast.LENGTH_SHORT).show();
            return;
        }

        final boolean cardValid = card.validateCard();
        if (!cardValid) {
            Toast.makeText(this, "Card is not valid", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean expiryValid = card.validateExpiryDate();
        if (!expiryValid) {
            Toast.makeText(this, "Card expiry not valid", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean cvcValid = card.validateCVC();
        if (!cvcValid) {
            Toast.makeText(this, "Card CVC not valid", Toast.LENGTH_SHORT).show();
            return;
        }

        final PaymentMethodCreateParams paymentMethodCreateParams = cardWidget.getPaymentMethodCreateParams();
        // If the widget gives no params after the card checks pass, the method returns without any
        // message.
        if (paymentMethodCreateParams == null) {
            return;
        }

        setIsLoading(true);

        // On success the screen returns RESULT_OK to its caller and closes. On failure it stays
        // open with the entered details and shows an alert.
        StripeStore.getInstance().createPaymentMethodAndAttachToCustomer(paymentMethodCreateParams, (success, message) -> {
            setIsLoading(false);
            if (!success) {
                String title = "There was an error saving the card";
                String msg = "Check your Internet connection and that the card has sufficient funds";
                new AlertDialog.Builder(PaymentOptionsActivity.this)
                        .setTitle(title)
                        .setMessage(msg)
                        .setNegativeButton(R.string.text_ok, null)
                        .create()
                        .show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
            return null;
        });
    }

    private void selectCard(PaymentMethod paymentMethod) {
        // Rows without an id or card data can't be selected, and a tap on one does nothing.
        if (paymentMethod == null || paymentMethod.id == null || paymentMethod.card == null) {
            return;
        }
        StripeStore stripeStore = StripeStore.getInstance();
        stripeStore.setSelectedPaymentMethod(paymentMethod);

        Database database = Database.getInstance();
        Customer customer = database.getCustomers().getCurrent().getValue();
        // The current Customer value is dereferenced without a null check, so this path expects a
        // signed-in customer to be loaded.
        customer.setLastStripePaymentMethodId(paymentMethod.id, null);

        // The same id is written to three places: the store's selected method, the customer record
        // and the new-trip state.
        NewTripStore.getInstance().setPaymentMethodId(paymentMethod.id);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Deletion happens only after the user confirms. The list spinner covers the request. On
     * success nothing more is done here, so the rows change only if the store publishes a new list
     * to the observer.
     */
    private void detachCard(String pmid) {
        AlertDialog alertDialog = new AlertDialog.Builder(PaymentOptionsActivity.this)
                .setTitle("Do you want to delete this card?")
                .setPositiveButton(R.string.text_yes, (dialogInterface, i) -> {
                    setListViewIsLoading(true);
                    StripeStore.getInstance().detachPaymentMethod(pmid, success -> {
                        setListViewIsLoading(false);
                        if (!success) {
                            new AlertDialog.Builder(PaymentOptionsActivity.this)
                                    .setTitle("Unable to remove card")
                                    .setMessage("Try again later")
                                    .setCancelable(true)
                                    .setNegativeButton("OK", null)
                                    .create().show();
                        }
                        return null;
                    });
                })
                .setNegativeButton(R.string.text_no, null)
                .create();
        alertDialog.show();
    }

    /**
     * Binds one row per PaymentMethod in the list passed in. Item ids are the row positions.
     */
    private class CardsListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<PaymentMethod> paymentMethods;

        CardsListAdapter(Context ctx, List<PaymentMethod> paymentMethods) {
            this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.paymentMethods = paymentMethods;
        }

        @Override
        public int getCount() {
            return paymentMethods.size();
        }

        @Override
        public Object getItem(int i) {
            return paymentMethods.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A recycled row reuses the holder saved in its tag, so findViewById runs only when a
            // row is first inflated.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            }
            else {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.list_item_card, viewGroup, false);

                holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                holder.expirationTextView = (TextView) view.findViewById(R.id.expirationTextView);
                holder.checkMarkImageView = (ImageView) view.findViewById(R.id.checkMarkImageView);
                view.setTag(holder);
            }

            PaymentMethod paymentMethod = paymentMethods.get(i);
            // The selected id is read from the store on every bind rather than cached, so a redraw
            // always reflects the current selection.
            PaymentMethod selectedPaymentMethod = StripeStore.getInstance().getSelectedPaymentMethod().getValue();
            String selectedPaymentMethodId = selectedPaymentMethod == null ? null : selectedPaymentMethod.id;

            PaymentMethod.Card card = paymentMethod.card;
            if (card != null) {
                holder.titleTextView.setText(getResources().getString(R.string.text_card_details,
                        card.brand.getDisplayName().toUpperCase(), card.last4));
                holder.expirationTextView.setText(getResources().getString(R.string.text_card_expiration,
                        card.expiryMonth, card.expiryYear));

                // Objects.equals compares the two ids without a separate null check on either one.
                boolean isSelected = Objects.equals(paymentMethod.id, selectedPaymentMethodId);
                holder.checkMarkImageView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
            else {
                // Rows without card data still set every view, so a recycled row never keeps the
                // previous card's expiry or check mark.
                holder.titleTextView.setText(R.string.text_unknown_card);
                holder.expirationTextView.setText(null);
                holder.checkMarkImageView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        class ViewHolder {
            TextView titleTextView;
            TextView expirationTextView;
            ImageView checkMarkImageView;
        }
    }
}
