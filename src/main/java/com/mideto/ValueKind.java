/*
 * Chooses the value used for samples that lie outside a signal.
 */
package com.mideto;

/** How samples outside a signal are treated: as zero or as the nearest edge sample. */
public enum ValueKind {
    ZERO, CONSTANT
}
