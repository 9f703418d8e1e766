package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.dataengine.VisibilityState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout facts of a report object in its section: its visibility (always, never or
 * conditional), and the formatted objects already made for it, by the data (cell range) they show,
 * so that an unchanged object is not formatted again. Layouts sort top to bottom, then left to
 * right.
 */
public class ObjectLayout implements Comparable, ObjectFormatterEntry {
	private final ReportObject reportObject;
	private final VisibilityState visibility;
	private final Map cachedObjects = new HashMap();

	public ObjectLayout(ReportObject reportObject) {
		this.reportObject = reportObject;
		this.visibility = VisibilityState.forReportObject(reportObject);
	}

	public ReportObject getReportObject() {
		return reportObject;
	}

	public VisibilityState getVisibility() {
		return visibility;
	}

	public void cacheObject(CellRange data, FormattedReportObject formattedObject) {
		cachedObjects.put(data, formattedObject);
	}

	/** The formatted object made for data, null when there is none. */
	public FormattedReportObject getCachedObject(CellRange data) {
		return (FormattedReportObject) cachedObjects.get(data);
	}

	public int compareTo(Object other) {
		BorderDefaults a = reportObject.getPosition();
		BorderDefaults b = ((ObjectLayout) other).reportObject.getPosition();
		if (a.y != b.y) {
			return a.y < b.y ? -1 : 1;
		}
		return a.x < b.x ? -1 : (a.x == b.x ? 0 : 1);
	}
}
