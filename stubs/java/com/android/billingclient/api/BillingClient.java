package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client (3.x API); Google Play is not rebuilt here.
 * Every answer comes later on the main thread, as Play's does. A billing flow answers
 * unpaid (USER_CANCELED, no purchase) unless a test's own call to setNextFlowResponse
 * says what the next flow answers instead: OK is paid, with one purchase of the sku.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static int nextFlowResponse = BillingResponseCode.USER_CANCELED;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the response code of the next billing flow. */
    public static void setNextFlowResponse(int responseCode) {
        nextFlowResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = nextFlowResponse;
        nextFlowResponse = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (responseCode == BillingResponseCode.OK) {
            purchases = Collections.singletonList(
                    new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString()));
        }
        BillingResult result = new BillingResult(responseCode);
        List<Purchase> updated = purchases;
        handler.post(() -> listener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        handler.post(() -> responseListener.onConsumeResponse(
                new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }
}
