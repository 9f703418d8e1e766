/*
 * Text rotations; each code equals its angle: 0, 90 or 270.
 */
package com.dranetor.sdk.occa.report.definition;

public enum TextRotationAngle {
	rotate0(0),
	rotate90(90),
	rotate270(270);

	private final int value;

	private TextRotationAngle(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
