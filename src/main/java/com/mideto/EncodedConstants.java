/*
 * Holds three public static, non-final String fields, which any caller can reassign.
 */
package com.mideto;

public class EncodedConstants {
    public static String first = "356636383734333633303332333236323635";
    public static String second = "356636383734333633303332333236323663";
    public static String third = "35663634373336663332333033323330";
}
