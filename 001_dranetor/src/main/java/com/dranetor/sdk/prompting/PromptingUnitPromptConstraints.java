package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class PromptingUnitPromptConstraints extends ModelList<IPromptingUnitPromptConstraint> implements IPromptingUnitPromptConstraints {
	/** The constraint of the prompt of the given name, or null. */
	public IPromptingUnitPromptConstraint find(String name) {
		for (IPromptingUnitPromptConstraint constraint : this) {
			if (constraint != null && name != null && name.equals(constraint.getPromptName())) {
				return constraint;
			}
		}
		return null;
	}
}
