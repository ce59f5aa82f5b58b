/*
 * Holds one public static raw HashMap, which stays null until some code assigns it.
 */
package com.mideto;

import java.util.HashMap;

public class ViewRegistry {

    public static HashMap registry;
}
