/*
 * Removes the DC offset from a signal by writing each of the first length samples minus their mean
 * into output.
 */
package com.mideto;

public class SignalUtils {
   public static void subtractMean(float[] data, float[] output, int length) {
      double mean = 0.0;

      for (int i = 0; i < length; i++) {
         mean += data[i];
      }

      // The mean is summed as a double. A length of 0 gives 0.0 / 0, which is NaN, but both loops
      // then skip and output stays untouched.
      mean /= length;

      for (int i = 0; i < length; i++) {
         output[i] = (float)(data[i] - mean);
      }
   }
}
