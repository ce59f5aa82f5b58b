/*
 * Declares a ModeTable subclass that adds no members of its own.
 */
package com.mideto;

public class DefaultScopeView extends ModeTable {
}
