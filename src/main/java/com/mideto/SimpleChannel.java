/*
 * Channel subclass, built with argument 1, that reports size 2 and type 1 and is never active.
 */
package com.mideto;

public class SimpleChannel extends Channel { 
    public SimpleChannel() {
        super(1);
    }
    
	@Override
    public final int getSize() {
		return 2;
    }

	@Override
    public final boolean isActive() {
		return false;
    }

	@Override
    public final int getType() {
        return 1;
    }
	
}
