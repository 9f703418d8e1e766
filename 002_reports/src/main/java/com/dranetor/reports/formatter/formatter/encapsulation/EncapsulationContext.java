package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.TwipSize;

/**
 * The state of writing formatted objects, plus the origin: where the container being written lies
 * on the page, so that children are written at page positions.
 */
public class EncapsulationContext extends FormatterState {
	private TwipSize origin = TwipSize.ZERO_SIZE;

	public EncapsulationContext(int version) {
		super(version);
	}

	public TwipSize getOrigin() {
		return origin;
	}

	/** An object is written at the origin its container placed it at. */
	public TwipSize getLastSize() {
		return origin;
	}

	public void setOrigin(TwipSize origin) {
		this.origin = origin;
	}
}
