// Stand-in for Huawei HMS IAP (com.huawei.hms.iap), not served by any registry; it reports no purchases and never grants anything.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Purchase record parsed from its JSON form. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
