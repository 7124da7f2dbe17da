// Stand-in for Stripe's CustomerSession: the signed-in customer's saved cards, kept in memory per
// customer. The customer is the one named by the ephemeral key the app's provider hands over
// (Stripe's JSON, associated_objects[0].id). Listeners are called on the main looper.
package com.stripe.android;

import android.content.Context;
import com.stripe.android.model.PaymentMethod;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSession {
    static final String API_VERSION = "2020-03-02";
    private static final Map<String, List<PaymentMethod>> cards = new HashMap<>();
    private static CustomerSession instance;

    private String customerId;

    public interface RetrievalListener {
        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }
    public interface PaymentMethodsRetrievalListener extends RetrievalListener {
        void onPaymentMethodsRetrieved(List<PaymentMethod> paymentMethods);
    }
    public interface PaymentMethodRetrievalListener extends RetrievalListener {
        void onPaymentMethodRetrieved(PaymentMethod paymentMethod);
    }

    public static void initCustomerSession(Context context, EphemeralKeyProvider provider) {
        CustomerSession session = new CustomerSession();
        instance = session;
        // The provider is asked for a key once, at start; Stripe's session asks it again when the
        // key nears expiry, which this stub never does.
        provider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override public void onKeyUpdate(String key) {
                try {
                    session.customerId = new JSONObject(key).getJSONArray("associated_objects").getJSONObject(0).getString("id");
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Invalid ephemeral key: " + e.getMessage(), e);
                }
            }
            // A failed key only clears the customer, so later calls report 401 with this stub's
            // own text, where Stripe hands the provider's responseCode and message to the waiting
            // listener.
            @Override public void onKeyUpdateFailure(int responseCode, String message) { session.customerId = null; }
        });
    }

    public static CustomerSession getInstance() {
        if (instance == null) throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        return instance;
    }

    public static void endCustomerSession() { instance = null; }

    /** The customer's card list, or null after telling the listener there is no customer. */
    private List<PaymentMethod> cards(RetrievalListener listener) {
        if (customerId == null) {
            Stripe.post(() -> listener.onError(401, "No ephemeral key for a customer", null));
            return null;
        }
        synchronized (cards) {
            return cards.computeIfAbsent(customerId, id -> new ArrayList<>());
        }
    }

    public void getPaymentMethods(PaymentMethod.Type type, PaymentMethodsRetrievalListener listener) {
        List<PaymentMethod> list = cards(listener);
        if (list == null) return;
        List<PaymentMethod> found = new ArrayList<>();
        synchronized (cards) { for (PaymentMethod m : list) if (m.type == type) found.add(m); }
        Stripe.post(() -> listener.onPaymentMethodsRetrieved(found));
    }

    public void attachPaymentMethod(String paymentMethodId, PaymentMethodRetrievalListener listener) {
        List<PaymentMethod> list = cards(listener);
        if (list == null) return;
        PaymentMethod method = Stripe.unattached.remove(paymentMethodId);
        if (method == null) {
            Stripe.post(() -> listener.onError(404, "No such PaymentMethod: " + paymentMethodId, null));
            return;
        }
        synchronized (cards) { list.add(method); }
        Stripe.post(() -> listener.onPaymentMethodRetrieved(method));
    }

    public void detachPaymentMethod(String paymentMethodId, PaymentMethodRetrievalListener listener) {
        List<PaymentMethod> list = cards(listener);
        if (list == null) return;
        PaymentMethod found = null;
        synchronized (cards) {
            for (PaymentMethod m : list) if (m.id.equals(paymentMethodId)) found = m;
            list.remove(found);
        }
        PaymentMethod method = found;
        Stripe.post(() -> {
            if (method == null) listener.onError(404, "The customer has no PaymentMethod " + paymentMethodId, null);
            else listener.onPaymentMethodRetrieved(method);
        });
    }
}
