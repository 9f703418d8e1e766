/*
 * Lists the summary operations with fixed int values, and from_string maps a name back to its
 * constant regardless of case.
 */
package com.dranetor.sdk.occa.report.data;

public enum SummaryOperation {
	sum(0),
	average(1),
	variance(2),
	standardDeviation(3),
	maximum(4),
	minimum(5),
	count(6),
	popVariance(7),
	popStandardDeviation(8),
	distinctCount(9),
	correlation(10),
	covariance(11),
	weightedAvg(12),
	median(13),
	/**
	 * SummaryField.getFormulaForm writes its operation parameter only for the values 14, 15, 16
	 * and 18, that is, percentile, nthLargest, nthSmallest and nthMostFrequent.
	 */
	percentile(14),
	nthLargest(15),
	nthSmallest(16),
	mode(17),
	nthMostFrequent(18);

	private final int value;

	private SummaryOperation(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given name, in any case. */
	public static SummaryOperation from_string(String name) {
		// A null name matches no constant, so it also ends in the exception.
		for (SummaryOperation c : values()) {
			if (c.name().equalsIgnoreCase(name)) {
				return c;
			}
		}
		throw new IllegalArgumentException("no SummaryOperation named " + name);
	}
}
