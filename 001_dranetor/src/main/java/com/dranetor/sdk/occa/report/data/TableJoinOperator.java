/*
 * Lists the join operators for a TableJoin, each with its own power of two from 1 to 512 as its
 * int value.
 */
package com.dranetor.sdk.occa.report.data;

public enum TableJoinOperator {
	innerJoin(1),
	leftOuterJoin(2),
	rightOuterJoin(4),
	fullOuterJoin(8),
	unionJoin(16),
	crossJoin(32),
	parallelJoin(64),
	seriesJoin(128),
	productJoin(256),
	tableRelationJoin(512);

	private final int value;

	private TableJoinOperator(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
