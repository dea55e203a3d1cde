/* Stand-in for the Play Billing library (the store cannot be reached here): see BillingClient. */
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
