/*
 * Holds a cached size, key and byte array in volatile fields, so a write on one thread is visible
 * to the others.
 */
package com.mideto;

public final class CachedBuffer {
   public volatile int cachedSize;
   public volatile String cachedKey;
   public volatile byte[] cachedData;
}
