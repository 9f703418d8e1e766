/*
 * Rounding precisions ordered from none through ten-billionths up to millions, each with a
 * consecutive integer code from 0 to 17; from_int maps a code back to its constant.
 */
package com.dranetor.sdk.occa.report.definition;

public enum RoundingType {
	noRounding(0),
	roundToTenBillionth(1),
	roundToBillionth(2),
	roundToHundredMillionth(3),
	roundToTenMillionth(4),
	roundToMillionth(5),
	roundToHundredThousandth(6),
	roundToTenThousandth(7),
	roundToThousandth(8),
	roundToHundredth(9),
	roundToTenth(10),
	roundToUnit(11),
	roundToTen(12),
	roundToHundred(13),
	roundToThousand(14),
	roundToTenThousand(15),
	roundToHundredThousand(16),
	roundToMillion(17);

	private final int value;

	private RoundingType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given value. */
	public static RoundingType from_int(int value) {
		// Scans every constant in turn; for example, from_int(9) returns roundToHundredth, while
		// 18 or -1 throws.
		for (RoundingType c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		throw new IllegalArgumentException("no RoundingType of value " + value);
	}
}
