/*
 * Device configuration that only passes 110 and 4 to the BaseDevice constructor.
 */
package com.mideto;

public class Config110 extends BaseDevice {
   public Config110() {
      super(110, 4);
   }
}
