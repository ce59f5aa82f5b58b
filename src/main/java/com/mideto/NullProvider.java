package com.mideto;

/**
 * NullProvider — an {@link ItemSource} that always returns null.
 */
public class NullProvider implements ItemSource {
    /**
     * The argument is ignored; every index yields no page.
     */
    public NullProvider(int arg) {
    }

    @Override
    public final Page get(int index) {
        return null;
    }
}
