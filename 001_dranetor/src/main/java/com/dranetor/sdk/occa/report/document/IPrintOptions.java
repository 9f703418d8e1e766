package com.dranetor.sdk.occa.report.document;

public interface IPrintOptions {
	int getContentWidth();
}
