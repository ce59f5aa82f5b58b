/*
 * Handles both outcomes of a Huawei IAP purchase-intent task. A failure with status 60051 starts a
 * query of owned purchases. A failure with 60050, or any success that carries a resolution,
 * launches that resolution on the host's activity, and launch errors are ignored.
 */
package com.mideto;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

public final class PurchaseListener implements OnFailureListener, OnSuccessListener {
    public final EventBus host;

    public PurchaseListener(EventBus entryset) {
        this.host = entryset;
    }

    @Override
    public final void onFailure(Exception exc) {
        EventBus entryset = this.host;
        Activity activity = (Activity) entryset.handler;
        // Exceptions other than IapApiException map to 0, which matches neither handled code, so
        // nothing happens.
        int statusCode = exc instanceof IapApiException ? ((IapApiException) exc).getStatusCode() : 0;
        if (statusCode != 0 && statusCode == 60051) {
            ((HuaweiBilling) entryset.ObserverList).queryOwnedPurchases(null);
            return;
        }
        if (statusCode == 60050) {
            Status status = ((IapApiException) exc).getStatus();
            if (status != null && status.hasResolution()) {
                try {
                    // Request code 2001 keeps this resolution's result apart from the 4002 used on
                    // success.
                    status.startResolutionForResult(activity, 2001);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        PurchaseIntentResult purchaseIntentResult = (PurchaseIntentResult) obj;
        EventBus entryset = this.host;
        // A null result, or a status without a resolution, returns without launching anything.
        if (purchaseIntentResult == null) {
            return;
        }
        Activity activity = (Activity) entryset.handler;
        Status status = purchaseIntentResult.getStatus();
        if (status == null || !status.hasResolution()) {
            return;
        }
        try {
            status.startResolutionForResult(activity, 4002);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }
}
