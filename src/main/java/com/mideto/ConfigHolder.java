/*
 * Holds one shared ResultListener, created with kind 3, for static access.
 */
package com.mideto;

public class ConfigHolder {
    public static final ResultListener resultListener = new ResultListener(3);
}
