/*
 * Connects the app to the HMS in-app purchase client. Construction gets an IapClient, publishes
 * the object as the static instance, queries owned non-consumable purchases and registers for
 * activity results. validate() starts a purchase intent for a product. onActivityResult handles
 * request code 4002, recording a successful purchase or re-querying when the product is already
 * owned. Every query with no continuation token also restarts a repeating 4.8-second timer.
 */
package com.mideto;

import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import com.mideto.hscope.MainActivity;

import java.util.Timer;

import org.json.JSONException;

public class HuaweiBilling implements
        Validator, ActivityResultListener, ActivityOwner
{

    /**
     * Set by the constructor, so the most recently constructed object replaces any earlier one.
     */
    public static volatile HuaweiBilling instance;
    public volatile IapClient client;
    /**
     * isAvailable reports this flag, and reports false while no instance exists.
     */
    public volatile boolean available = false;

    public final TimerHolder pollTimer = new TimerHolder();

    /**
     * Pairs the polling timer with its callback; PollTask2 receives this holder when the timer is
     * scheduled.
     */
    public static class TimerHolder {
        public volatile Timer timer;
        public volatile CallbackAdapter2 callback;
    }
    public HuaweiBilling(MainActivity activity) {
        client = Iap.getIapClient(activity);
        instance = this;

        // A null token marks a first query, which also starts the poll timer. This call must come
        // after client is set, because the query uses it.
        queryOwnedPurchases(null);
        activity.resultListeners.add(this);
    }

    public static boolean isAvailable() {
        return instance == null ? false : instance.available;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4002 with non-null data is handled; anything else returns without
        // action.
        if (requestCode == 4002 && data != null) {
            PurchaseResultInfo result = client.parsePurchaseResultInfoFromIntent(data);
            int code = result.getReturnCode();

            // 0: purchase succeeded
            if (code == 0) {
                try {
                    InAppPurchaseData info = new InAppPurchaseData(result.getInAppPurchaseData());
                    PurchaseManager.recordHuaweiPurchase(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // 60051: product already owned
            } else if (code == 60051) {
                // Re-querying with a null token restarts the poll timer as well as fetching owned
                // purchases.
                queryOwnedPurchases(null);
            }
        }
    }

    @Override
    public final boolean validate(MainActivity activity, String productId) {
        final IapClient client2 = client;
        final EventBus callback = new EventBus(this, activity);

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        req.setProductId(productId);
        // The payload is the same fixed string for every product.
        req.setDeveloperPayload("testPurchase");

        client2.createPurchaseIntent(req)
                .addOnSuccessListener(new PurchaseListener(callback))
                .addOnFailureListener(new PurchaseListener(callback));

        // Returns true as soon as the request is sent; the success or failure of creating the
        // intent goes to PurchaseListener.
        return true;
    }

    public final void queryOwnedPurchases(String continuation) {
        if (continuation == null) {
            // Start polling
            TimerHolder pollTimer = this.pollTimer;
            CallbackAdapter2 callback2 = new CallbackAdapter2(this, 19);
            // Any earlier timer is cancelled first, so repeated first queries keep only one timer
            // running.
            if (pollTimer.timer != null) {
                pollTimer.timer.cancel();
                pollTimer.timer = null;
            }
            pollTimer.callback = callback2;
            pollTimer.timer = new Timer();
            // The first run comes 4800 ms after scheduling, then every 4800 ms at a fixed rate.
            pollTimer.timer.scheduleAtFixedRate(new PollTask2(pollTimer), 4800L, 4800L);
        }

        final IapClient client2 = client;
        final SourceHolder callback = new SourceHolder(this);

        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        // A non-null token continues a paged query without touching the timer.
        req.setContinuationToken(continuation);

        client2.obtainOwnedPurchases(req)
                .addOnSuccessListener(new PurchaseQueryListener(callback))
                .addOnFailureListener(new PurchaseQueryListener(callback));
    }
}
