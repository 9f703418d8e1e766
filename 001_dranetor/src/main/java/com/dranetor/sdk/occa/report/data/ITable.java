package com.dranetor.sdk.occa.report.data;

public interface ITable {
	Fields getDataFields();
}
