package com.dranetor.sdk.occa.report.definition;

public interface IGraphicObject {
	int getOriginalHeight();
	int getOriginalWidth();
	IPictureFormat getPictureFormat();
}
