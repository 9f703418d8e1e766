/*
 * The pick list of a prompt, which removeAllRows empties.
 */
package com.dranetor.sdk.prompting;

public interface IPromptPickList {
	void removeAllRows();
}
