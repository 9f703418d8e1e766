package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The layout of a report: its areas in print order (report header, page header, the group headers
 * from the outermost, detail, the group footers from the innermost, page footer, report footer),
 * each with its sections and their report objects.
 */
public class ReportDefinition extends ModelObject implements IReportDefinition {
	private Areas m_Areas = new Areas();
	private ReportStyle m_ReportStyle;

	public Areas getAreas() {
		return m_Areas;
	}

	public void setAreas(Areas areas) {
		m_Areas = areas;
	}

	public ReportStyle getReportStyle() {
		return m_ReportStyle;
	}

	public void setReportStyle(ReportStyle reportStyle) {
		m_ReportStyle = reportStyle;
	}

	public IArea getReportHeaderArea() {
		return findArea(AreaSectionKind.reportHeader, 0);
	}

	public IArea getPageHeaderArea() {
		return findArea(AreaSectionKind.pageHeader, 0);
	}

	public IArea getDetailArea() {
		return findArea(AreaSectionKind.detail, 0);
	}

	public IArea getReportFooterArea() {
		return findArea(AreaSectionKind.reportFooter, 0);
	}

	/** The header of group index, 0 being the outermost group; null when there is no such group. */
	public IArea getGroupHeaderArea(int index) {
		return findArea(AreaSectionKind.groupHeader, index);
	}

	/** The footer of group index, 0 being the outermost group; null when there is no such group. */
	public IArea getGroupFooterArea(int index) {
		return findArea(AreaSectionKind.groupFooter, count(AreaSectionKind.groupFooter) - 1 - index);
	}

	/** The section of the given name, or null. */
	public ISection findSectionByName(String name) {
		for (int i = 0; i < m_Areas.size(); i++) {
			Sections sections = m_Areas.getArea(i).getSections();
			for (int j = 0; j < sections.size(); j++) {
				if (sections.getSection(j).getName().equals(name)) {
					return sections.getSection(j);
				}
			}
		}
		return null;
	}

	/** The report object of the given name, in whatever section it is, or null. */
	public IReportObject findObjectByName(String name) {
		for (int i = 0; i < m_Areas.size(); i++) {
			Sections sections = m_Areas.getArea(i).getSections();
			for (int j = 0; j < sections.size(); j++) {
				ReportObjects objects = sections.getSection(j).getReportObjects();
				for (int k = 0; k < objects.size(); k++) {
					if (objects.getReportObject(k).getName().equals(name)) {
						return objects.getReportObject(k);
					}
				}
			}
		}
		return null;
	}

	/** The index-th area of the given kind, or null. */
	private IArea findArea(AreaSectionKind kind, int index) {
		for (int i = 0, n = 0; i < m_Areas.size(); i++) {
			if (m_Areas.getArea(i).getKind() == kind && n++ == index) {
				return m_Areas.getArea(i);
			}
		}
		return null;
	}

	private int count(AreaSectionKind kind) {
		int n = 0;
		for (int i = 0; i < m_Areas.size(); i++) {
			if (m_Areas.getArea(i).getKind() == kind) {
				n++;
			}
		}
		return n;
	}
}
