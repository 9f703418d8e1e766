/*
 * An indexed list of prompts, read through get and size.
 */
package com.dranetor.sdk.prompting;

public interface IPrompts {
	IPrompt get(int index);
	int size();
}
