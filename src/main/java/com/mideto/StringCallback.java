/*
 * Stores text entered for a RulerOverlay: empty input becomes "none", anything else is kept as
 * typed, and measureText then runs on the new text. Both kind values take the same path.
 */
package com.mideto;

public final class StringCallback implements StringCallback2 {
	public final int kind;
	public final RulerOverlay owner;

	public StringCallback(RulerOverlay owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onInput(String text) {
		int mode = this.kind;
		RulerOverlay overlay = owner;

		switch (mode) {
			case 0: {
				if (RulerOverlay.DEFAULT_MODE != 0) {}
				if (text.isEmpty()) {
					overlay.text = "none";
				} else {
					overlay.text = text;
				}
				overlay.measureText();
			} break;
			default: {
				if (RulerOverlay.DEFAULT_MODE != 0) {}
				if (text.isEmpty()) {
					overlay.text = "none";
				} else {
					overlay.text = text;
				}
				overlay.measureText();
			}
		}
		return;
	}
}
