// Stand-in for Huawei HMS IAP (com.huawei.hms.iap), not served by any registry; it reports no purchases and never grants anything.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(int statusCode) {
        super("HMS IAP not available");
        this.status = new Status(statusCode);
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
