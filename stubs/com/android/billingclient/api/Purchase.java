/* Stand-in for the Play Billing library (the store cannot be reached here): see BillingClient. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final int state;

    Purchase(String sku, int state) {
        this.sku = sku;
        this.state = state;
    }

    public int getPurchaseState() {
        return state;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", state=" + state + "}";
    }
}
