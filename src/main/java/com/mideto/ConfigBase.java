/*
 * Abstract base whose constructor builds an ExtendedRequest around a zero NullProvider; port is
 * not read.
 */
package com.mideto;

import java.math.BigInteger;

public abstract class ConfigBase {
    static {
        BigInteger.valueOf(10L);
        BigInteger.valueOf(100L);
        BigInteger.valueOf(30L);
    }

    public ConfigBase(int port) {
        new ExtendedRequest(new NullProvider(0));
    }
}
