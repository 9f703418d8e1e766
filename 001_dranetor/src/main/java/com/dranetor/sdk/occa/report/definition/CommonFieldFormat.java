/*
 * Holds formatting common to fields: a list of condition formulas plus two flags, one for
 * suppressing duplicates and one for using system defaults.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CommonFieldFormat extends ModelObject implements ICommonFieldFormat {
	/**
	 * Each format starts with a list object of its own, slotted by
	 * CommonFieldFormatConditionFormulaType; setConditionFormulas swaps the whole list.
	 */
	private CommonFieldFormatConditionFormulas m_ConditionFormulas = new CommonFieldFormatConditionFormulas();
	/**
	 * Both flags read false until set.
	 */
	private boolean m_EnableSuppressIfDuplicated;
	private boolean m_EnableSystemDefault;

	public CommonFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public boolean getEnableSuppressIfDuplicated() {
		return m_EnableSuppressIfDuplicated;
	}

	public boolean getEnableSystemDefault() {
		return m_EnableSystemDefault;
	}

	public void setConditionFormulas(CommonFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated) {
		m_EnableSuppressIfDuplicated = enableSuppressIfDuplicated;
	}

	public void setEnableSystemDefault(boolean enableSystemDefault) {
		m_EnableSystemDefault = enableSystemDefault;
	}
}
