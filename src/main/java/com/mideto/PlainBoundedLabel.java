/*
 * BoundedLabel subclass that only passes its two constructors through, with or without min and max
 * bounds.
 */
package com.mideto;

public class PlainBoundedLabel extends BoundedLabel {
   public PlainBoundedLabel(int min, int max, NullProvider nullProvider) {
      super(min, max, nullProvider);
   }

   public PlainBoundedLabel(NullProvider nullProvider) {
      super(nullProvider);
   }
}
