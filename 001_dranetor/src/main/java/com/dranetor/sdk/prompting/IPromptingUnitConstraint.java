/*
 * Holds a unit's per-prompt constraints, which can be read or replaced.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnitConstraint {
	IPromptingUnitPromptConstraints getPromptConstraints();
	void setPromptConstraints(IPromptingUnitPromptConstraints promptConstraints);
}
