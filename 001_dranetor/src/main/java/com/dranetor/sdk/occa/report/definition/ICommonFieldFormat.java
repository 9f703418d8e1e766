/*
 * Format settings shared by field types: suppress-if-duplicated and system-default flags plus
 * condition formulas, each of which can be read and set.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ICommonFieldFormat {
	CommonFieldFormatConditionFormulas getConditionFormulas();
	boolean getEnableSuppressIfDuplicated();
	boolean getEnableSystemDefault();
	void setConditionFormulas(CommonFieldFormatConditionFormulas conditionFormulas);

	void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated);

	void setEnableSystemDefault(boolean enableSystemDefault);
}
