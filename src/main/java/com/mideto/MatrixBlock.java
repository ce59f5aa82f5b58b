/*
 * Mutable holder for a float matrix with type, length and index fields, and no logic.
 */
package com.mideto;

public final class MatrixBlock {

    public float[][] values;
    public int type;
    public int length;
    public int index;

    public MatrixBlock() {
    }
}
