/*
 * ObjectEncoder that never encodes: encode always throws EncodingException naming the canonical
 * class of the first argument, with the same message for every kind. A null first argument fails
 * earlier with NullPointerException from getClass.
 */
package com.mideto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final class FallbackEncoder implements ObjectEncoder {
    public final int kind;

    public FallbackEncoder(int i) {
        this.kind = i;
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
