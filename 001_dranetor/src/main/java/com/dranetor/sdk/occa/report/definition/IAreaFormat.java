package com.dranetor.sdk.occa.report.definition;

public interface IAreaFormat {
	void setEnableSuppress(boolean flag);
}
