package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

/**
 * A row or column header as read from a saved grid: its index, its number of summaries, its
 * localized text and value, the cube it comes from, and its value and the value before it.
 */
public class AxisSpec {
	private final int index;
	private final int summaryCount;
	private final String localizedText;
	private final String localizedValue;
	private final String cubeName;
	private final FieldValue value;
	private final FieldValue previousValue;

	public AxisSpec(int index, int summaryCount, String localizedText, String localizedValue, String cubeName, FieldValue value, FieldValue previousValue) {
		this.index = index;
		this.summaryCount = summaryCount;
		this.localizedText = localizedText;
		this.localizedValue = localizedValue;
		this.cubeName = cubeName;
		this.value = value;
		this.previousValue = previousValue;
	}

	public int getIndex() {
		return index;
	}

	public int getSummaryCount() {
		return summaryCount;
	}

	public String getLocalizedText() {
		return localizedText;
	}

	public String getLocalizedValue() {
		return localizedValue;
	}

	public String getCubeName() {
		return cubeName;
	}

	public FieldValue getValue() {
		return value;
	}

	public FieldValue getPreviousValue() {
		return previousValue;
	}
}
