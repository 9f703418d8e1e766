package com.dranetor.sdk.occa.report.data;

public interface IFilterItem {
	/** The field a field item of a filter compares; null for an operator item ("and", "or"). */
	IField getField();
}
