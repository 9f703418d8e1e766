package com.dranetor.sdk.occa.report.data;

/**
 * A field that summarizes another field with an operation; both summary and running total fields
 * extend it.
 */
public interface ISummaryFieldBase extends IField {
	SummaryOperation getOperation();
	IField getSummarizedField();
}
