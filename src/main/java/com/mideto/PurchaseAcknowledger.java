package com.mideto;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Acknowledges completed purchases through the billing client it holds.
 */
public abstract class PurchaseAcknowledger {
    public BillingClient billingClient;


    /**
     * Acknowledges purchases that are in the 'PURCHASED' state but have not yet been acknowledged.
     * The purchase token is read from the purchase's JSON data.
     *
     * @param purchases The list of {@link Purchase} objects to process.
     */
    public final void acknowledgePurchases(List purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            // Loop through the given purchases.
            for (Purchase purchase : (List<Purchase>) purchases) {
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {

                    // If the purchase is already acknowledged, skip it.
                    if (purchase.isAcknowledged()) {
                        continue;
                    }

                    // The acknowledgement request carries the purchase token.
                    String token = purchase.getPurchaseToken();
                    if (token != null) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();

                        // Ask the billing client to acknowledge the purchase.
                        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new ResultListener(0));
                    } else {
                        // The purchase token is needed to identify the purchase to acknowledge.
                        ConfigFileHandler.throwIllegalArgumentMessage("Purchase token must be set");
                        return;
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // do nothing
                } else {
                    purchase.getPurchaseState();
                }
            }
        }
    }
}
