/*
 * Firebase value encoder that writes the value as a string when kind is 0 and as a boolean for any
 * other kind.
 */
package com.mideto;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class JsonValueEncoder implements ValueEncoder {
    public final int kind;

    public JsonValueEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        switch (kind) {
            case 0: {
                String text = (String) value;
                ValueEncoderContext encoderContext = (ValueEncoderContext) context;
                encoderContext.add(text);
                return;
            }
            default: {
                // Unboxing throws NullPointerException for a null value, and the cast throws
                // ClassCastException for a non-Boolean.
                boolean flag = (Boolean) value;
                ValueEncoderContext encoderContext = (ValueEncoderContext) context;
                encoderContext.add(flag);
            }
        }
    }
}
