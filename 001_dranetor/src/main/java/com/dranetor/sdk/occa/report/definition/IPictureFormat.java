/*
 * Crop amounts for each of the four picture edges, as int getter and setter pairs.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IPictureFormat {
	int getBottomCropping();
	int getLeftCropping();
	int getRightCropping();
	int getTopCropping();

	void setBottomCropping(int bottomCropping);

	void setLeftCropping(int leftCropping);

	void setRightCropping(int rightCropping);

	void setTopCropping(int topCropping);
}
