/*
 * A report object with a recorded original width and height and an IPictureFormat of crop values,
 * alongside its current width and height.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IGraphicObject extends IReportObject {
	int getOriginalHeight();
	int getOriginalWidth();
	IPictureFormat getPictureFormat();

	String getName();

	int getWidth();

	int getHeight();

	void setOriginalHeight(int originalHeight);

	void setOriginalWidth(int originalWidth);

	void setPictureFormat(IPictureFormat pictureFormat);
}
