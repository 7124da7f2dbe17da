// Stand-in for Stripe's client (billing): makes card payment methods in memory, and confirms
// payment intents by handing a result back to the activity's onActivityResult, as Stripe does
// after its confirmation screen. It answers unpaid: a confirmation fails unless test code has set
// Stripe.paid.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.stripe.android.model.Card;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Stripe {
    /** Set only from tests: confirmations then succeed. */
    public static volatile boolean paid;

    static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_OUTCOME = "stripe_outcome";
    /** Payment methods made and not yet attached to a customer, by id. */
    static final Map<String, PaymentMethod> unattached = new ConcurrentHashMap<>();

    public Stripe(Context context, String publishableKey) {}

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static String newId(String prefix) { return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    public void createPaymentMethod(PaymentMethodCreateParams params, String idempotencyKey, String stripeAccountId,
                                    ApiResultCallback<PaymentMethod> callback) {
        Card card = params.getCard();
        if (!card.validateCard() || !card.validateExpiryDate() || !card.validateCVC()) {
            post(() -> callback.onError(new IllegalArgumentException("Your card's details are incorrect.")));
            return;
        }
        PaymentMethod method = new PaymentMethod(newId("pm_"), PaymentMethod.Type.Card,
                new PaymentMethod.Card(card.getBrand(), card.getLast4(), card.getExpMonth(), card.getExpYear()));
        unattached.put(method.id, method);
        post(() -> callback.onSuccess(method));
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        Intent data = new Intent().putExtra(EXTRA_OUTCOME, paid ? StripeIntentResult.Outcome.SUCCEEDED : StripeIntentResult.Outcome.FAILED);
        post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_OUTCOME)) return false;
        PaymentIntentResult result = new PaymentIntentResult(data.getIntExtra(EXTRA_OUTCOME, StripeIntentResult.Outcome.UNKNOWN));
        post(() -> callback.onSuccess(result));
        return true;
    }
}
