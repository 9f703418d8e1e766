package com.dranetor.reports.totaller.crosstab;

/**
 * What a header added to a cross-tab layout shows: its level and index, its label, tooltip and
 * value text, and its start and end values.
 */
public class HeaderInfo {
	private final int level;
	private final int index;
	private final String label;
	private final String tooltip;
	private final String valueText;
	private final Object startValue;
	private final Object endValue;

	public HeaderInfo(int level, int index, String label, String tooltip, String valueText, Object startValue, Object endValue) {
		this.level = level;
		this.index = index;
		this.label = label;
		this.tooltip = tooltip;
		this.valueText = valueText;
		this.startValue = startValue;
		this.endValue = endValue;
	}

	public int getLevel() {
		return level;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getValueText() {
		return valueText;
	}

	public Object getStartValue() {
		return startValue;
	}

	public Object getEndValue() {
		return endValue;
	}
}
