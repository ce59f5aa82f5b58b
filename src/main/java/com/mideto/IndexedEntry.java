/*
 * A CommandSpec that also carries an extra fixed index c, set through either superclass
 * constructor form.
 */
package com.mideto;

public class IndexedEntry extends CommandSpec
{
    public final int index;

    public IndexedEntry(final int a, final int b, final int c)
    {
        super(a, b);
        this.index = c;
    }
    public IndexedEntry(final String s, final int a, final int b, final int c)
    {
        super(s, a, b);
        this.index = c;
    }
}
