/*
 * A mutable bean for a prompting unit's name and constraint, both null until set.
 * PromptingUnits.find matches units by this name, ignoring case.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PromptingUnit extends ModelObject implements IPromptingUnit {
	private IPromptingUnitConstraint m_Constraint;
	private String m_Name;

	public IPromptingUnitConstraint getConstraint() {
		return m_Constraint;
	}

	public String getName() {
		return m_Name;
	}

	public void setConstraint(IPromptingUnitConstraint constraint) {
		m_Constraint = constraint;
	}

	public void setName(String name) {
		m_Name = name;
	}
}
