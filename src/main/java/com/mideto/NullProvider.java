package com.mideto;

/**
 * NullProvider — an {@link PageProvider} that always returns null.
 */
public class NullProvider implements PageProvider {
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
