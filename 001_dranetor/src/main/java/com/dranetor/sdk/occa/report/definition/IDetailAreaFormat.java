package com.dranetor.sdk.occa.report.definition;

public interface IDetailAreaFormat {
	int getDetailWidth();
	boolean getEnableMultipleColumnFormatting();
}
