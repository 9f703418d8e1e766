package com.dranetor.sdk.occa.report.definition;

public interface IPictureFormat {
	int getBottomCropping();
	int getLeftCropping();
	int getRightCropping();
	int getTopCropping();
}
