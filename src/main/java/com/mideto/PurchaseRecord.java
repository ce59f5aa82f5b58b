/*
 * Immutable value object carrying the purchase time of one product.
 */
package com.mideto;

/**
 * One purchased product: the purchase time in ms.
 */
public final class PurchaseRecord {
    public final long timestamp;

    public PurchaseRecord(long timestamp) {
        this.timestamp = timestamp;
    }
}
