// Stand-in for Stripe's StripeIntentResult: how a confirmation ended.
package com.stripe.android;

public abstract class StripeIntentResult {
    public static final class Outcome {
        public static final int UNKNOWN = 0, SUCCEEDED = 1, FAILED = 2, CANCELED = 3, TIMEDOUT = 4;
        private Outcome() {}
    }

    private final int outcome;

    StripeIntentResult(int outcome) { this.outcome = outcome; }

    public int getOutcome() { return outcome; }

    @Override public String toString() { return getClass().getSimpleName() + "(outcome=" + outcome + ")"; }
}
