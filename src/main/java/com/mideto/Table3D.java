/*
 * Holds a fixed 3 by 2 by 10 array of shorts, all starting at zero.
 */
package com.mideto;

public class Table3D {

    public final short[][][] cells;

    public Table3D() {
        this.cells = new short[3][2][10];
    }
}
