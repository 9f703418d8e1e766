/*
 * A group of prompts, reached through getPrompts.
 */
package com.dranetor.sdk.prompting;

public interface IPromptGroup {
	IPrompts getPrompts();
}
