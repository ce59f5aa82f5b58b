/*
 * Builds the coefficients of the degree-n reverse Bessel polynomial, finds all its complex roots
 * with LaguerreSolver and hands them to the FilterDesign add methods.
 */
package com.mideto;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public final class PolynomialRootSolver extends FilterDesign {
    public final Factorial basis;
    public final int degree;
    public final double[] coefficients;
    public Complex[] roots;

    public PolynomialRootSolver(Factorial basis, int degree) {
        super(degree);
        this.basis = basis;
        this.degree = degree;
        this.coefficients = new double[degree + 1];
        roots = new Complex[degree];
        normalW = 0.0;
        normalGain = 1.0;
    }

    public final void computeRoots() {
        // Clears numPoles before the roots are added again.
        numPoles = 0;
        // Coefficient j: (2n - j)! / (2^(n - j) * (n - j)! * j!)
        for (int j = 0; j <= degree; j++) {
            double num = Factorial.factorial(basis, 2 * degree - j);
            double den = Factorial.factorial(basis, degree - j) * Factorial.factorial(basis, j);
            // Index j holds the coefficient of s^j, e.g. degree 2 gives 3, 3, 1 for s^2 + 3s + 3.
            coefficients[j] = num / (Math.pow(2, degree - j) * den);
        }
        roots = new LaguerreSolver().solveAllComplex(coefficients, 0);
        Complex inf = Complex.INF;
        for (int l = 0; l < degree / 2; l++) {
            addPairs(roots[l], inf);
        }
        if ((degree & 0x1) == 1) {
            // For odd degree, the root at index degree/2 is added by its real part alone.
            add(new Complex(roots[degree / 2].getReal()), inf);
        }
    }
}
