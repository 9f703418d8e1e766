package com.dranetor.sdk.occa.report.data;

/**
 * The kind of a condition formula: which property of its owner it computes. Each owner kind has its
 * own enum of these.
 */
public interface ConditionFormulaType {
	int value();
}
