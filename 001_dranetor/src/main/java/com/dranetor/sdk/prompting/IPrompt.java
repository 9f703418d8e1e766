/*
 * A named prompt with its pick list and its values.
 */
package com.dranetor.sdk.prompting;

public interface IPrompt {
	String getName();
	IPromptPickList getPickList();
	IValues getValues();
}
