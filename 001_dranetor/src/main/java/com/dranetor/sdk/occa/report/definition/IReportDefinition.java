/*
 * Root of a report layout: it holds the Areas and the ReportStyle, finds objects and sections by
 * name, and gives direct access to the report, page and detail areas, with group header and footer
 * areas picked by int index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IReportDefinition extends IClone {
	IReportObject findObjectByName(String name);
	ISection findSectionByName(String name);
	Areas getAreas();
	IArea getDetailArea();
	IArea getGroupFooterArea(int index);
	IArea getGroupHeaderArea(int index);
	IArea getPageHeaderArea();
	IArea getReportFooterArea();
	IArea getReportHeaderArea();
	ReportStyle getReportStyle();
	void setReportStyle(ReportStyle reportStyle);

	void setAreas(Areas areas);
}
