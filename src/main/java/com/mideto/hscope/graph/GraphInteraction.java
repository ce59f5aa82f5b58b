/*
 * Lets graph views report whether they accept touch input.
 */
package com.mideto.hscope.graph;

/** A graph view that says whether it takes touch input. */
public interface GraphInteraction {
    boolean isInteractive();
}
