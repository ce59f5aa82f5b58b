/*
 * BoundedLabel subclass that passes both constructor forms straight to the superclass and adds no
 * state.
 */
package com.mideto;

public class ExtendedRequest extends BoundedLabel {
    public ExtendedRequest(int requestCode, int commandCode, PageProvider versionResolver) {
        super(requestCode, commandCode, versionResolver);
    }

    public ExtendedRequest(PageProvider versionResolver) {
        super(versionResolver);
    }
}
