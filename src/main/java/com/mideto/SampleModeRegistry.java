package com.mideto;

/** Placeholder for the board's sample-mode setup; ScopeBoard only creates it. */
public class SampleModeRegistry {
}
