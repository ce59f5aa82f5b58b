/*
 * Holds one shared, mutable three-entry int table, {1, 0, 2}.
 */
package com.mideto;

public abstract class ModeTable {
    public final static int[] orderTable = new int[] {1, 0, 2};
}
