/*
 * Abstract base whose subclasses supply an int matrix; its constructor ignores both arguments.
 */
package com.mideto;

public abstract class MatrixBase
{
    public MatrixBase(int i, int j)
    {
    }

    public abstract int[][] getMatrix();
}
