/*
 * ChannelRange with 0 as its third value, and 1 as its last value when enabled, otherwise 0.
 */
package com.mideto;

public class ToneFilter extends ChannelRange {
   public ToneFilter(double value, int count, boolean enabled) {
      super(value, count, 0, enabled ? 1 : 0);
   }
}
