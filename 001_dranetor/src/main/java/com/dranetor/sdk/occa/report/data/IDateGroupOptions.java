package com.dranetor.sdk.occa.report.data;

public interface IDateGroupOptions extends IGroupOptions {
	int getDateCondition();
}
