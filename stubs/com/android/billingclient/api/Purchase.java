// Stand-in for Google Play Billing: Purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String token;

    Purchase(List<String> products, String token) {
        this.products = products;
        this.token = token;
    }

    public String getOrderId() {
        return "order-" + token;
    }

    public List<String> getProducts() {
        return products;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(products);
    }

    /**
     * State is always PURCHASED and isAcknowledged always false, even after acknowledgePurchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
