/*
 * Wraps a unit's list of per-prompt constraints; getPromptConstraints returns null until the list
 * is set.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PromptingUnitConstraint extends ModelObject implements IPromptingUnitConstraint {
	private IPromptingUnitPromptConstraints m_PromptConstraints;

	public IPromptingUnitPromptConstraints getPromptConstraints() {
		return m_PromptConstraints;
	}

	public void setPromptConstraints(IPromptingUnitPromptConstraints promptConstraints) {
		m_PromptConstraints = promptConstraints;
	}
}
