/*
 * A plain mutable holder for a label's text, visibility, position, size and scale.
 */
package com.mideto;

public class Label {
    public String text;
    public boolean visible;
    public float x;
    public float y;
    public float width;
    public float height;
    public float scaleX;
    public float scaleY;
}
