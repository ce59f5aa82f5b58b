/*
 * Has no state; the constructor ignores its integer argument.
 */
package com.mideto;

public class Settings2 {

    public Settings2(int i) {
    }
}
