package com.mideto;

// Resets the accumulated statistics and always yields zero
public class ZeroingFilter extends ChannelState {

 public ZeroingFilter(int index, SoundEngine filter, int len) {
  super(index, filter, len);
 }

 /**
  * Clears min, max, sum and sum of squares on every sample, so statistics never accumulate.
  */
 @Override
 public final float computeSample(double x) {
  maxSample = 0.0;
  minSample = 0.0;
  sum = 0.0;
  sumSquares = 0.0;
  return 0.0f;
 }

}
