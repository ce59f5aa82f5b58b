package com.mideto;

public class FftWindow {

	/** The type. */
	public final int type;

	/** The coefficients. */
	public final float[] coefficients;

	/** The coefficient sum. */
	public double coefficientSum;

	/**
	 * Instantiates a new FFT window.
	 *
	 * @param windowFunction
	 *            the window function
	 * @param size
	 *            the size
	 */
	public FftWindow(int windowFunction, int size) {
		this.type = windowFunction;
		this.coefficients = new float[size];

		// Compute the discrete window coefficients.
		this.coefficientSum = 0.0;
		// Each coefficient is computed on its own and depends only on the size and its index.
		for (int k = 0; k < size; k++)
			coefficients[k] = (float) (WindowFunction.coefficient(windowFunction, size, k));

		// Compute the sum of the coefficient values.
		for (double val : this.coefficients) {
			this.coefficientSum += val;
		}
	}
}
