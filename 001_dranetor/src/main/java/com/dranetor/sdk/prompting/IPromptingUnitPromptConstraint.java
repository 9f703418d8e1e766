/*
 * Ties a prompt's name to the prompt's current values.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnitPromptConstraint {
	IValues getCurrentValues();
	String getPromptName();
	void setCurrentValues(IValues currentValues);
	void setPromptName(String promptName);
}
