package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabFormat {
	ICrossTabGroupFormat getColumnFormat(int index);
	ICrossTabStyle getCrossTabStyle();
	ICrossTabGroupFormat getRowFormat(int index);
}
