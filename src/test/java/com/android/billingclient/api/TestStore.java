package com.android.billingclient.api;

/** Test-only: sets the billing stand-in to paid (or back to unpaid) and empties its purchases. */
public final class TestStore {
    public static void reset(boolean paid) {
        BillingClient.paid = paid;
        BillingClient.held.clear();
    }
}
