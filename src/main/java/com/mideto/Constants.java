/*
 * Holds one shared integer constant, ZERO, whose value is 0.
 */
package com.mideto;

import java.math.BigDecimal;

public class Constants {
  public static final int ZERO = 0;

  static {
    BigDecimal.valueOf(1000000000L);
    BigDecimal.valueOf(1000000L);
    BigDecimal.valueOf(1000L);
  }
}
