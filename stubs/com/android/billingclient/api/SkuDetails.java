// Stand-in for Google Play Billing: SkuDetails, at a fixed price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "US$0.99";
    }
}
