/*
 * Stand-in for Google Play Billing 1.x (com.android.billingclient.api). The app's code is written
 * for the 1.x API and only 4.0+ is served; Play itself can't be reached here. This client answers
 * unpaid: setup reports BILLING_UNAVAILABLE, no feature is supported and no purchase flow starts,
 * so no purchase ever completes. Only the members purchases/PurchaseManager.kt calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Play can't be reached: setup finishes, on the main thread as Play's would, unavailable. */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
            }
        });
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /** No flow starts; the listener hears that billing is unavailable, with no purchases. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
