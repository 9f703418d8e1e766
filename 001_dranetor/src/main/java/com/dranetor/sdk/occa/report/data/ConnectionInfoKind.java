/*
 * Kinds of connection info, each with an integer value; SQL is 0.
 */
package com.dranetor.sdk.occa.report.data;

public enum ConnectionInfoKind {
	SQL(0);

	private final int value;

	private ConnectionInfoKind(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
