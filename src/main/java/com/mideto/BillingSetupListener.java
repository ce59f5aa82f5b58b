/*
 * Reacts to the billing client finishing its connection. On success it asks the client for in-app
 * purchases asynchronously and hands the answer to a CallbackAdapter2 built with this listener. On
 * any other response it marks both the gate and the PurchaseManager singleton as ready and uploads
 * purchases at once.
 */
package com.mideto;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

public final class BillingSetupListener implements BillingClientStateListener {
    public final FeatureGate manager;

    public BillingSetupListener(FeatureGate manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        FeatureGate gate = this.manager;
        // Response code 0 is the billing library's OK code, and the client is only usable for a
        // query in that case.
        if (responseCode == 0) {
            BillingClient client = gate.billingClient;
            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
            builder.setProductType("inapp");
            QueryPurchasesParams params = builder.build();
            client.queryPurchasesAsync(params, new CallbackAdapter2(this, 15));
        } else {
            // Setup failed, so readiness is set here instead of after a purchase query, and the
            // upload runs without waiting for one.
            gate.ready = true;
            PurchaseManager currentIn = PurchaseManager.getInstance();
            currentIn.googleReady = true;
            PurchaseManager.getInstance().uploadPurchases();
        }
    }

    /**
     * A lost connection is ignored and no reconnect is attempted here.
     */
    @Override
    public final void onBillingServiceDisconnected() {
    }
}
