/*
 * Plain holder of three values: enabled is set by the constructor or setEnabled, while flagged and
 * value change only through their public fields.
 */
package com.ja.adx.qiming.internal;

public class FlagHolder {

	public boolean flagged;

	public boolean enabled;

	public int value;

	public FlagHolder(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getValue() {
		return value;
	}

}
