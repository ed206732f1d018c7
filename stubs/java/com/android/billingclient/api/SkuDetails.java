package com.android.billingclient.api;

/** Stand-in for Play Billing's product details. */
public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
