package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * A cloneable report group with a condition field and options, both settable, and a group index
 * that can only be read.
 */
public interface IGroup extends IClone {
	IField getConditionField();
	int getGroupIndex();
	IGroupOptions getOptions();
	void setConditionField(IField conditionField);

	void setOptions(IGroupOptions options);
}
