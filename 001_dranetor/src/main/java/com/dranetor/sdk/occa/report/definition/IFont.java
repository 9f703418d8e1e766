package com.dranetor.sdk.occa.report.definition;

public interface IFont {
	float getSize();
	void setUnderline(boolean flag);
}
