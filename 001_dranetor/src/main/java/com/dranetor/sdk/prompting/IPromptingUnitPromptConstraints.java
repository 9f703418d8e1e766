/*
 * A list of per-prompt constraints that can be added to, read by index, or searched by prompt
 * name.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnitPromptConstraints {
	boolean add(IPromptingUnitPromptConstraint promptingUnitPromptConstraint);
	IPromptingUnitPromptConstraint find(String name);
	IPromptingUnitPromptConstraint get(int index);
	int size();
}
