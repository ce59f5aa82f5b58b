/*
 * MatrixBase subclass backed by a zero-filled rows-by-cols int array, which getMatrix returns by
 * reference.
 */
package com.mideto;

public class IntMatrix extends MatrixBase {
   public final int[][] data;

   public IntMatrix(int size, int elementSize, int rows, int cols) {
      super(size, elementSize);
      this.data = new int[rows][cols];
   }

   @Override
   public final int[][] getMatrix() {
      return this.data;
   }
}
