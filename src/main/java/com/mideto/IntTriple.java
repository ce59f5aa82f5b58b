/*
 * Holds three int values set at construction; volatile makes later writes visible across threads.
 */
package com.mideto;

/** IntTriple — three mutable int slots. */
public class IntTriple {
    public volatile int first;
    public volatile int second;
    public volatile int third;

    public IntTriple(int n, int n2, int n3) {
        this.first = n;
        this.second = n2;
        this.third = n3;
    }
}
