package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabStyle {
	SummarizedFieldDirection getSummarizedFieldDirection();
}
