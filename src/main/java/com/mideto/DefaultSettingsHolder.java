/*
 * Holds one shared ResultListener, built with argument 2 when the class loads.
 */
package com.mideto;

public class DefaultSettingsHolder {
    public static final ResultListener defaultSettings = new ResultListener(2);
}
