// Stand-in for Stripe's CardMultilineWidget: a card form of three fields, in this order: number,
// expiry as MM/YY, CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethodCreateParams;

public class CardMultilineWidget extends LinearLayout {
    private final EditText number, expiry, cvc;

    public CardMultilineWidget(Context context) { this(context, null); }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = field("Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvc = field("CVC", InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** Null while any field is empty. */
    public Card getCard() {
        String n = number.getText().toString().trim(), e = expiry.getText().toString().trim(), c = cvc.getText().toString().trim();
        // Stripe's widget gives null unless every field is valid; this one hands any non-empty
        // input on, so bad details only fail later in Card's checks inside
        // Stripe.createPaymentMethod.
        if (n.isEmpty() || e.isEmpty() || c.isEmpty()) return null;
        Integer month = null, year = null;
        String[] parts = e.split("/");
        if (parts.length == 2 && parts[0].trim().matches("\\d{1,2}") && parts[1].trim().matches("\\d{2}|\\d{4}")) {
            month = Integer.parseInt(parts[0].trim());
            year = Integer.parseInt(parts[1].trim());
            if (year < 100) year += 2000;
        }
        return Card.create(n, month, year, c);
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        Card card = getCard();
        return card == null ? null : PaymentMethodCreateParams.create(card);
    }
}
