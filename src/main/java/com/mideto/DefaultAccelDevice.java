/*
 * Initialises ConfigBase with 2, then builds a label and a value box.
 */
package com.mideto;

public class DefaultAccelDevice extends ConfigBase
{
    public DefaultAccelDevice()
    {
        super(2);
        new PlainBoundedLabel(new NullProvider(0));
        new ValueBox(125);
    }
}
