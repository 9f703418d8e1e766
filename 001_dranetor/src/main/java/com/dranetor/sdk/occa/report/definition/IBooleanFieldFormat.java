/*
 * Format of a boolean value: its output format and its condition formulas, each of which can be
 * read and set.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IBooleanFieldFormat {
	BooleanFieldFormatConditionFormulas getConditionFormulas();
	BooleanOutputFormat getOutputFormat();
	void setConditionFormulas(BooleanFieldFormatConditionFormulas conditionFormulas);

	void setOutputFormat(BooleanOutputFormat outputFormat);
}
