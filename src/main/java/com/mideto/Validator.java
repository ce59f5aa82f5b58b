/*
 * Single-method contract: validate receives the MainActivity and a password string and returns a
 * boolean result.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

public interface Validator {
    boolean validate(MainActivity mainActivity, String password);
}
