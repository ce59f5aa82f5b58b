/*
 * A Channel built with 6 that always reports size 2, type 1, and is never active.
 */
package com.mideto;

public class FixedConfig2 extends Channel
{

    @Override
    public final int getSize()
    {
        return 2;
    }

    @Override
    public final int getType()
    {
        return 1;
    }

    public FixedConfig2()
    {
        super(6);
    }

    @Override
    public final boolean isActive()
    {
        return false;
    }
}
