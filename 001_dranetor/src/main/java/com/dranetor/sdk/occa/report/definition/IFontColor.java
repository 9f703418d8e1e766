package com.dranetor.sdk.occa.report.definition;

public interface IFontColor {
	IFont getIFont();
}
