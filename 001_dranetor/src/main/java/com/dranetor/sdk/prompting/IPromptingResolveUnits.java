/*
 * An indexed list of resolve units, read through get and size.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingResolveUnits {
	IPromptingResolveUnit get(int index);
	int size();
}
