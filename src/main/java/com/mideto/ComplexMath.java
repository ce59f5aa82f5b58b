/*
 * Returns a new complex number equal to addTo plus addFrom times a real scale, leaving both inputs
 * unchanged.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;

public class ComplexMath {
    public static Complex addScaled(Complex addTo, Complex addFrom, double scale) {
        return new Complex(addTo.getReal() + addFrom.getReal() * scale, addTo.getImaginary() + addFrom.getImaginary() * scale);
    }
}
