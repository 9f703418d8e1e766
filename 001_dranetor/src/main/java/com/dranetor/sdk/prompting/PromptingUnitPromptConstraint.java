/*
 * Binds a prompt name to its current values. PromptingUnitPromptConstraints.find looks a
 * constraint up by this name using exact, case-sensitive equality.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PromptingUnitPromptConstraint extends ModelObject implements IPromptingUnitPromptConstraint {
	private IValues m_CurrentValues;
	private String m_PromptName;

	public IValues getCurrentValues() {
		return m_CurrentValues;
	}

	public String getPromptName() {
		return m_PromptName;
	}

	public void setCurrentValues(IValues currentValues) {
		m_CurrentValues = currentValues;
	}

	public void setPromptName(String promptName) {
		m_PromptName = promptName;
	}
}
