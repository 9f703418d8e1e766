/*
 * Names report features by fixed int values from 0 to 16, with from_string finding a constant by
 * its name regardless of case.
 */
package com.dranetor.sdk.occa.report.data;

public enum UnsupportedFeatureType {
	reportsWithVBSyntaxFormulas(0),
	fieldObjectsSqlExpressionFields(1),
	objectPropertiesReadOnly(2),
	objectPropertiesLockSizePosition(3),
	chartsChartTexturesAndPictures(4),
	chartsCrosstabOrGroup(5),
	data(6),
	geographicMaps(7),
	oleObjects(8),
	subreportsReimport(9),
	alerts(10),
	dynamicCascadingPrompts(11),
	originalOrderGrouping(12),
	commandTables(13),
	reposisObject(14),
	textObjects(15),
	readOnlyReport(16);

	private final int value;

	private UnsupportedFeatureType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given name, in any case. */
	public static UnsupportedFeatureType from_string(String name) {
		// Scans all seventeen constants in order. A null or unknown name throws
		// IllegalArgumentException instead of returning null, so code that parses outside input
		// must catch it.
		for (UnsupportedFeatureType c : values()) {
			if (c.name().equalsIgnoreCase(name)) {
				return c;
			}
		}
		throw new IllegalArgumentException("no UnsupportedFeatureType named " + name);
	}
}
