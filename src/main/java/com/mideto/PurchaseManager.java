/*
 * Keeps one shared record of purchases from Google Play Billing and Huawei IAP, keyed by product
 * id, with each product's purchase time and the latest time seen overall. recordGooglePurchase and
 * recordHuaweiPurchase feed addPurchase, which keeps only the first record per product and only
 * the highest-numbered "_up" product. After recording, each calls uploadPurchases if its own store
 * flag is set. uploadPurchases reports to MainActivity only once both googleReady and huaweiReady
 * are true. All state lives on the lazily created singleton.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseManager {
    /**
     * Built lazily by getInstance under double-checked locking, which needs it to be volatile; it
     * stays null if App reports shutdown.
     */
    public static volatile PurchaseManager instance;
    public volatile long latestPurchaseTime = 0L;
    public volatile boolean googleReady = false;
    public volatile boolean huaweiReady = false;
    public volatile int purchaseCount = 0;
    public volatile int highestUpId;
    public volatile String highestUpKey;
    /**
     * Raw map from product id to PurchaseRecord; addPurchase may remove entries so that only one
     * "_up" product remains.
     */
    public volatile HashMap purchases;

    public PurchaseManager() {
        latestPurchaseTime = 0L;
        purchaseCount = 0;
        purchases = new HashMap();
        App.addListener(new ViewEventDispatcher(this, 4));
    }

    /**
     * Returns a fresh copy of the product ids, or an empty list when the map is null.
     */
    public static ArrayList getProductIds() {
        return getInstance().purchases == null
                ? new ArrayList()
                : new ArrayList<>(getInstance().purchases.keySet());
    }

    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null && !App.isShutdown()) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Yields 0 when the map is empty or has no record for itemId.
     */
    public static long getPurchaseTime(String itemId) {
        PurchaseManager manager = getInstance();
        if (manager.purchases != null && !manager.purchases.isEmpty()) {
            PurchaseRecord entry =
                    (PurchaseRecord) manager.purchases.get(itemId);
            return entry == null ? 0L : entry.timestamp;
        } else {
            return 0L;
        }
    }

    public static void recordGooglePurchase(Purchase purchase) {
        // Only purchases in state 1 are recorded; any other state is dropped without effect.
        if (purchase.getPurchaseState() == 1) {
            PurchaseManager manager = getInstance();
            // Only the first product of a multi-product purchase is stored.
            String productId = (String) purchase.getProducts().get(0);
            String orderId = purchase.getOrderId();
            boolean isEmptyOrderId = TextUtils.isEmpty(orderId);
            long purchaseTime = purchase.getPurchaseTime();
            manager.addPurchase(productId, new PurchaseRecord(purchaseTime));
            if (getInstance().googleReady) {
                getInstance().uploadPurchases();
            }
        }
    }

    public static void recordHuaweiPurchase(InAppPurchaseData purchaseData) {
        // Only state 0 is recorded for Huawei purchases.
        if (purchaseData.getPurchaseState() == 0) {
            PurchaseManager manager = getInstance();
            String productId = purchaseData.getProductId();
            String orderId = purchaseData.getOrderID();
            long purchaseTime = purchaseData.getPurchaseTime();
            manager.addPurchase(productId, new PurchaseRecord(purchaseTime));
            if (getInstance().huaweiReady) {
                getInstance().uploadPurchases();
            }
        }
    }

    /**
     * Marks Huawei as ready and tries an upload, which still waits for googleReady.
     */
    public static void enableHuaweiUpload() {
        getInstance().huaweiReady = true;
        getInstance().uploadPurchases();
    }

    /**
     * Ignores null or empty ids. latestPurchaseTime is raised even when the id is already present,
     * but the earlier record is kept.
     */
    public final void addPurchase(String s, PurchaseRecord record) {
        if (s != null && !s.isEmpty()) {
            if (record.timestamp > this.latestPurchaseTime) {
                this.latestPurchaseTime = record.timestamp;
            }

            if (!this.purchases.containsKey(s)) {
                this.purchases.put(s, record);
                // Only the highest "_up" product is kept
                if (s.contains("_up")) {
                    // The id's digits alone form the rank, so "pro_up12" gives 12; an "_up" id
                    // with no digits makes parseInt throw NumberFormatException.
                    int upId = Integer.parseInt(s.replaceAll("[\\D]", ""));
                    ++this.purchaseCount;
                    // purchaseCount is 1 once an "_up" product is held. With "_up2" held, adding
                    // "_up5" removes "_up2" and keeps 5, while adding "_up1" removes the new
                    // entry. Either way the count returns to 1.
                    if (this.purchaseCount > 1) {
                        if (upId > this.highestUpId) {
                            this.purchases.remove(this.highestUpKey);
                            this.highestUpId = upId;
                            this.highestUpKey = s;
                        } else {
                            this.purchases.remove(s);
                        }

                        this.purchaseCount = 1;
                    } else {
                        this.highestUpId = upId;
                        this.highestUpKey = s;
                    }
                }
            }
        }
    }

    /**
     * Sends latestPurchaseTime divided by 1000 (milliseconds to seconds) with all product ids. It
     * then notifies code 1560 and runs BackgroundTask3(12) on the main thread one second later.
     */
    public final void uploadPurchases() {
        if (this.googleReady && this.huaweiReady) {
            MainActivity.getInstance().reportPurchases(
                    0,
                    this.latestPurchaseTime / 1000L,
                    true,
                    getProductIds().toArray()
            );
            MainActivity.getInstance().notifyChanged(1560);
            (new Handler(Looper.getMainLooper())).postDelayed(
                    new BackgroundTask3(12),
                    1000L
            );
        }
    }

    @Override
    public final String toString() {
        return TextUtils.join(", ", this.purchases.keySet());
    }
}
