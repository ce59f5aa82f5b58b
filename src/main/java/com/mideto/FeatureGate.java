/*
 * Connects to Google Play Billing, records and acknowledges in-app purchases, and queries product
 * details before a purchase. The constructor publishes the newest instance through a static field.
 * It then builds a client with pending one-time purchases enabled and this object as the purchase
 * listener, clears ready, and starts the connection with a BillingSetupListener.
 * onPurchasesUpdated records each successful purchase and notifies the main activity, and it
 * re-queries owned in-app items when Play reports code 7. validate checks readiness and the
 * product id, builds a one-product query, and passes the results to a MultiCallback that carries
 * the activity.
 */
package com.mideto;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FeatureGate extends PurchaseAcknowledger implements PurchasesUpdatedListener, Validator {

    /**
     * Volatile, so isReady sees the latest instance from any thread. Each construction replaces
     * the previous one.
     */
    public static volatile FeatureGate instance;

    public volatile Marker3 listener;
    public volatile boolean ready;

    public FeatureGate(MainActivity activity, Marker3 listener) {
        this(activity, listener, true);
    }

    public FeatureGate(Context context, Marker3 listener, boolean startConnection) {
        super();

        // Only the application context is handed to the billing client builder.
        context = context.getApplicationContext();
        instance = this;
        this.listener = listener;

        // With startConnection false, no client is built and ready keeps its default of false.
        if (startConnection) {
            PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases(pendingParams);
            builder.setListener(this);
            billingClient = builder.build();

            ready = false;
            billingClient.startConnection(new BillingSetupListener(this));
        }
    }

    public static boolean isReady() {
        return (instance == null) ? false : instance.ready;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // In Play Billing, response code 0 means OK and 7 means the item is already owned.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            acknowledgePurchases(purchases);
            for (Purchase purchase : purchases) {
                PurchaseManager.recordGooglePurchase(purchase);

                if (listener != null) {
                    Marker3 listener = this.listener;
                    String productId = (String) purchase.getProducts().get(0);
                    // The listener is cast to MainActivity. The purchase time is in milliseconds
                    // and is divided by 1000 to give seconds.
                    MainActivity activity = (MainActivity) listener;
                    activity.sendPurchaseEvent(0, PurchaseManager.getInstance().latestPurchaseTime / 1000L, true, PurchaseManager.getProductIds().toArray());
                    activity.scheduleUpdate(1560);
                }
            }
        }

        // On success the method returns here, so the already-owned query runs only for response
        // code 7.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            acknowledgePurchases(purchases);
            return;
        }

        if (billingResult.getResponseCode() == 7) {
            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
            builder.setProductType("inapp");
            // Owned in-app purchases are re-queried, and the result is delivered to
            // CallbackAdapter2 with kind 14.
            billingClient.queryPurchasesAsync(
                    builder.build(),
                    new CallbackAdapter2(this, 14)
            );
        }
    }

    @Override
    public final boolean validate(MainActivity activity, String productId) {

        // Not being ready shows a toast and returns false. An empty product id returns false
        // without a message.
        if (!isReady() ||
                TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty("inapp")) {
            if (!isReady()) {
                App.showToast("Google Play not initialized!");
            }
            return false;
        }

        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId(productId);
        productBuilder.setProductType("inapp");
        if (productId == null) {
            ConfigFileHandler.throwIllegalArgumentMessage("Product id must be provided.");
            return false;
        }
        products.add(productBuilder.build());

        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        if (products.isEmpty()) {
            ConfigFileHandler.throwIllegalArgumentMessage("Product list cannot be empty.");
            return false;
        }

        // All products except play pass subscriptions must share one product type
        HashSet<String> productTypes = new HashSet<>();
        for (QueryProductDetailsParams.Product product : products) {
            if (!"play_pass_subs".equals(product.zzb())) {
                productTypes.add(product.zzb());
            }
        }
        // With the single product built above, the set holds at most one type, so this branch is
        // not taken here.
        if (productTypes.size() > 1) {
            ConfigFileHandler.throwIllegalArgumentMessage("All products should be of the same product type.");
            return false;
        }

        if (paramsBuilder.setProductList(products) == null) {
            ConfigFileHandler.throwIllegalArgumentMessage("Product list must be set to a non empty list.");
            return false;
        }

        QueryProductDetailsParams queryParams = paramsBuilder.build();
        // Returning true only means the query was queued; its outcome arrives later in
        // MultiCallback kind 13.
        billingClient.queryProductDetailsAsync(queryParams, new MultiCallback(this, 13, activity));
        return true;
    }
}
