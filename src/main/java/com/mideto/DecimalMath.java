package com.mideto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Math library using java.math.BigDecimal.
 */
public class DecimalMath  implements Serializable {
	
	/**
	 * Serialization version
	 */
	private static final long serialVersionUID = -3345205828566485102L;

    /**
     * Goes through the float's shortest decimal string, so 0.1f becomes 0.1 rather than
     * 0.10000000149011612.
     */
    public static double Float2Double(float f) {
        return Double.parseDouble(String.valueOf(f));
    }

	/**
	 * Add two double values.
	 * 
	 * @param x the value to be added.
	 * @param y the value to be added.
	 * @return the sum of x and y.
	 */
	public static Double add(Double x, Double y){
		// Double.toString makes the BigDecimal hold the shortest decimal form, so 0.1 + 0.2 gives
		// 0.3 instead of 0.30000000000000004; a null argument throws on unboxing.
		BigDecimal b1 = new BigDecimal(Double.toString(x));
		BigDecimal b2 = new BigDecimal(Double.toString(y));
		return b1.add(b2).doubleValue();
	}
	
	/**
	 * Subtract two double values.
	 * 
	 * @param x the value from which subtracting.
	 * @param y the value which subtract.
	 * @return the difference between x and y.
	 */
	public static double sub(Double x, Double y){
		BigDecimal b1 = new BigDecimal(Double.toString(x));
		BigDecimal b2 = new BigDecimal(Double.toString(y));
		return b1.subtract(b2).doubleValue();
	}
	
	/**
	 * Multiply two double values.
	 * 
	 * @param x the value to be multiplied.
	 * @param y the value to be multiplied.
	 * @return the product of x and y.
	 */
	public static Double mul(Double x, Double y){
		BigDecimal b1 = new BigDecimal(Double.toString(x));
		BigDecimal b2 = new BigDecimal(Double.toString(y));
		return b1.multiply(b2).doubleValue();
	}
	
	/**
	 * Divide two double values.
	 * 
	 * @param x the value to be divided (decimal value).
	 * @param y the value which divide (divisor).
	 * @return the quotient of x divided by y, rounded to three decimal digits.
	 */
	public static Double divide(Double x, Double y){
		// Rounds half up to three decimals, e.g. 1.0 / 3.0 gives 0.333 and 2.0 / 3.0 gives 0.667.
		return divide(x, y, 3);
	}
	
	/**
	 * Divide two double values and round the result to the decimal digits as specified.
	 * 
	 * @param x the value to be divided (decimal value).
	 * @param y the value which divide.
	 * @param scale specify decimal digits of the quotient.
	 * @return the quotient of x divided by y.
	 */
	public static Double divide(Double x, Double y, Integer scale){
		if(scale >= 0){
			BigDecimal b1 = new BigDecimal(Double.toString(x));
			BigDecimal b2 = new BigDecimal(Double.toString(y));
			// A zero divisor makes BigDecimal.divide throw ArithmeticException.
			return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
		}else{
		    // A negative scale is rejected; null is returned only if the helper returns.
		    ConfigFileHandler.throwIllegalArgumentMessage("The scale must be a positive integer or zero");
            return null;
		}
	}
	
	/**
	 * Round the double value to the decimal digits as specified.
	 * 
	 * @param x the value to be rounded.
	 * @param scale specify decimal digits.
	 * @return the rounded value of x.
	 */
	public static double round(double x, int scale){
		if(scale >= 0){
			BigDecimal b = new BigDecimal(Double.toString(x));
			// Dividing by 1 at the given scale rounds half up, e.g. round(2.345, 2) gives 2.35.
			BigDecimal ret = b.divide(new BigDecimal("1"), scale, RoundingMode.HALF_UP);
			return ret.doubleValue();	
		}else{
            ConfigFileHandler.throwIllegalArgumentMessage("The scale must be a positive integer or zero");
            return 0;
		}
	}
	
	/**
	 * Compares two double values by their decimal representation.
	 */
	public static int compareTo(Double b,Double b2){
		// Compares decimal values, so 2.0 and 2.00 compare equal; NaN or infinity makes the
		// BigDecimal constructor throw.
		BigDecimal bw1 = new BigDecimal(Double.toString(b));
		BigDecimal bw2 = new BigDecimal(Double.toString(b2));
		return bw1.compareTo(bw2);
	}
}
