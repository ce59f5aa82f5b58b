// Stand-in for Huawei HMS IAP (com.huawei.hms.iap), not served by any registry; it reports no purchases and never grants anything.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public int priceType;
    public String continuationToken;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
