/*
 * Computes n! as a double by multiplying n down to 1; zero gives 1.
 */
package com.mideto;

public class Factorial extends CascadedBiquadFilter {

    public static double factorial(Factorial instance, int n) {

        if ( n == 0 ) {
            return 1.0;
        }
        else {
            // A negative n skips the loop and returns n itself.
            double result = n;
            n--;
            while ( n > 0 ) {
                result *= (double) n;
                n--;
            }
            return result;
        }
    }
}
