package com.dranetor.sdk.occa.report.definition;

public enum GridType {
	both(0),
	major(1),
	minor(2),
	none(3);

	private final int value;

	private GridType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
