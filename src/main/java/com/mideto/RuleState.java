package com.mideto;

/** State of a value rule; holds nothing yet. */
public class RuleState {
}
