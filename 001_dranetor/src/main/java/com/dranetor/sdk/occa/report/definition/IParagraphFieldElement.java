/*
 * A paragraph element bound to a data source name and formatted by an IFieldFormat.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IParagraphFieldElement extends IParagraphElement {
	String getDataSource();
	IFieldFormat getFieldFormat();
	void setDataSource(String dataSource);
	void setFieldFormat(IFieldFormat fieldFormat);
}
