/*
 * A single item of a page list that renders itself as text against a given bound.
 */
package com.mideto;

/** One item of a PageProvider, rendered against a bound (BoundedLabel shows get(min) with max). */
public interface Page {
    String toString(int bound);
}
