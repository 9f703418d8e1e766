package com.dranetor.sdk.prompting;

public interface IPromptingUnit {
	IPromptingUnitConstraint getConstraint();
	String getName();
	void setConstraint(IPromptingUnitConstraint promptingUnitConstraint);
	void setName(String name);
}
