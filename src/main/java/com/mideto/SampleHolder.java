/*
 * Abstract holder of a raw-typed item list and a TraceBounds reference, with update left to
 * subclasses.
 */
package com.mideto;

import java.util.ArrayList;

public abstract class SampleHolder {
    public final ArrayList items = new ArrayList<>();
    public TraceBounds model;

    public abstract void update();


}
