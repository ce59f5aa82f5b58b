/*
 * Handles the result of a Huawei in-app owned-purchases query. On success it cancels the source's
 * poll timer and records each purchase. It then either requests the next page when a continuation
 * token is present, or marks the source available and enables upload. On failure it only enables
 * upload. Neither path enables upload once the app has shut down.
 */
package com.mideto;

import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.mideto.hscope.App;

import java.util.List;

import org.json.JSONException;

public final class PurchaseQueryListener implements OnFailureListener, OnSuccessListener {
   public PurchaseQueryListener(SourceHolder owner) {
      this.owner = owner;
   }

   public final SourceHolder owner;

    @Override
    public void onFailure(Exception e) {
        owner.getClass();
        if (!App.isShutdown()) {
            PurchaseManager.enableHuaweiUpload();
        }
    }

    @Override
    public void onSuccess(Object resultObject) {
        OwnedPurchasesResult result = (OwnedPurchasesResult) resultObject;
        SourceHolder holder = owner;
        holder.getClass();
        HuaweiBilling.TimerHolder pollTimer = holder.source.pollTimer;
        if (pollTimer.timer != null) {
            pollTimer.timer.cancel();
            pollTimer.timer = null;
        }

        List<String> purchaseDataList = result.getInAppPurchaseDataList();
        result.getInAppSignature();

        for (int i = 0; i < purchaseDataList.size(); ++i) {
            try {
                // Entries that fail JSON parsing are skipped, so the rest are still recorded.
                PurchaseManager.recordHuaweiPurchase(new InAppPurchaseData(purchaseDataList.get(i)));
            } catch (JSONException e) {
            }
        }

        if (!TextUtils.isEmpty(result.getContinuationToken())) {
            // The next page is requested with the token. available stays unchanged until a page
            // without a token arrives.
            holder.source.queryOwnedPurchases(result.getContinuationToken());
        } else if (!App.isShutdown()) {
            holder.source.available = true;
            PurchaseManager.enableHuaweiUpload();
        }
    }
}
