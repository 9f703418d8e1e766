package com.dranetor.sdk.occa.report.data;

/**
 * What the values of a rowset are: its fields, in column order.
 */
public interface IRowsetMetaData {
	Fields getDataFields();
}
