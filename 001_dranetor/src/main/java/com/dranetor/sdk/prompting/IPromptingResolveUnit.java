/*
 * A named unit to resolve, holding its prompt group.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingResolveUnit {
	String getName();
	IPromptGroup getPromptGroup();
}
