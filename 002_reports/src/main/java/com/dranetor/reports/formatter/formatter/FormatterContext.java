package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.HashMap;
import java.util.Map;

/**
 * What the formatter knows about a report before it formats it: the layout of every section
 * (SectionLayout, by section) and of every report object not bound to data (ObjectLayout, by report
 * object), made once when the context is created. multiPage tells whether the report is formatted
 * into pages (sections may then span pages).
 */
public class FormatterContext {
	private final ReportDefinitionView reportView;
	protected final boolean multiPage;
	protected final Map objectLayouts = new HashMap();
	protected final Map sectionLayouts = new HashMap();
	/** A page break was asked for and not yet made. */
	protected boolean pending;

	public FormatterContext(ReportDefinitionView reportView, boolean multiPage) {
		this.reportView = reportView;
		this.multiPage = multiPage;
		this.createLayouts();
	}

	/** Lays out every section of the report (never-visible objects left out). */
	protected void createLayouts() {
		for (int i = 0; i < reportView.getAreaCount(); ++i) {
			ReportSection section = reportView.getSectionAt(i);
			this.sectionLayouts.put(section, new SectionLayout(section, this.objectLayouts));
		}
	}

	public ReportDefinitionView getReportView() {
		return reportView;
	}

	public ReportDefinitionView getReportDefinition() {
		return reportView;
	}

	/** The layout of a section (null when the report has no such section). */
	public SectionLayout getLayout(ReportSection section) {
		return (SectionLayout) this.sectionLayouts.get(section);
	}

	/** The layout of a report object not bound to data, made on first use. */
	public ObjectLayout getObjectLayout(Object reportObject) {
		ObjectLayout layout = (ObjectLayout) this.objectLayouts.get(reportObject);
		if (layout == null && reportObject instanceof com.dranetor.reports.reportdefinition.ReportObject) {
			layout = new ObjectLayout((com.dranetor.reports.reportdefinition.ReportObject) reportObject);
			this.objectLayouts.put(reportObject, layout);
		}
		return layout;
	}

	/** Layouts are in use once the report's sections are laid out. */
	public boolean isEnabled() {
		return !this.sectionLayouts.isEmpty();
	}

	public boolean isPending() {
		return pending;
	}
}
