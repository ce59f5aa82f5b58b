package com.mideto;

/** Flags of a received frame header; carries no state. */
public class HeaderFlags {
}
