/*
 * A named prompting unit with a constraint that can be set.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnit {
	IPromptingUnitConstraint getConstraint();
	String getName();
	void setConstraint(IPromptingUnitConstraint constraint);
	void setName(String name);
}
