// Stand-in for Huawei HMS IAP (com.huawei.hms.iap), not served by any registry; it reports no purchases and never grants anything.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.impl.TaskImpl;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapClient {
    /** Code reported when the service is unavailable. */
    public static final int SERVICE_UNAVAILABLE = -1;

    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;
    }

    /**
     * Fails with -1 here; HMS sends the request to the IAP service.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return failed();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return failed();
    }

    /**
     * Ignores the intent; HMS reads the result from it.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(SERVICE_UNAVAILABLE, null);
    }

    @SuppressWarnings("unchecked")
    private static <T> Task<T> failed() {
        TaskImpl task = new TaskImpl();
        task.setException(new IapApiException(SERVICE_UNAVAILABLE));
        return task;
    }
}
