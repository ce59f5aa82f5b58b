/*
 * BaseDevice fixed at size 64, with 4 as its second argument.
 */
package com.mideto;

public class SmallBuffer extends BaseDevice {

    public SmallBuffer() {
        
        super(64, 4);
    }
}
