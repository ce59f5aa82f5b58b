/*
 * Holds a reference to a SettingsFragment and nothing else.
 */
package com.mideto;

public final class SourceWrapper {
	public final SettingsFragment target;

	public SourceWrapper(SettingsFragment target) {
		this.target = target;
	}
}
