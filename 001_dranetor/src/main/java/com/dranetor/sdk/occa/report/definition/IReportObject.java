/*
 * Common contract for placed report objects: kind, name, owning section name, position and size as
 * ints, border, format and report-part bookmark. Kind has no setter here, so an implementation
 * fixes it; PictureObject passes it to its superclass constructor.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public interface IReportObject {
	IBorder getBorder();
	IObjectFormat getFormat();
	int getHeight();
	ReportObjectKind getKind();
	int getLeft();
	String getName();
	String getSectionName();
	int getTop();
	int getWidth();
	void setLeft(int left);
	void setName(String name);
	void setSectionName(String sectionName);
	void setTop(int top);

	IReportPartBookmark getReportPartBookmark();

	void setBorder(IBorder border);

	void setFormat(IObjectFormat format);

	void setLinkedURI(String linkedURI);

	void setReportPartBookmark(IReportPartBookmark reportPartBookmark);

	void setWidth(int width);

	void setHeight(int height);
}
