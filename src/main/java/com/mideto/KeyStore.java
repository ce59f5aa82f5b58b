/*
 * Plain static fields without synchronization, starting as empty strings.
 */
package com.mideto;

/**
 * The three service keys, prefixed at start-up by PlayServicesCheck.
 */
public final class KeyStore {
    public static String firstKey = "";
    public static String secondKey = "";
    public static String thirdKey = "";
}
