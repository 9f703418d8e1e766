package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * A subreport formatted in place in its section: the subreport object with the formatted content
 * of the subreport (its container) inside, sized to that content.
 */
public class InPlaceSubreportFormatter extends FormattedReportObject {
	private final SubreportObject subreport;
	private final FormattedObject2 container;

	public InPlaceSubreportFormatter(Boundary start, Boundary end, SubreportObject subreport, CellRange subreportController, FormattedObject2 container, DataPosition dataRange) throws FormatterException {
		super(start, end, subreport, subreportController);
		this.subreport = subreport;
		this.container = container;
	}

	public SubreportObject getSubreportObject() {
		return subreport;
	}

	/** The formatted content of the subreport; null when it has none. */
	public FormattedPage getSubreportContainer() {
		return container;
	}

	public ReportObjectProperties getProperties() {
		return getObjectProperties();
	}

	/** Sizes the object to its content (the definition size when it has none). */
	public void layout(CellRange subreportController, boolean measureOnly, TwipSize available, FormatterContext context) {
		TwipSize size = container != null ? container.getFormattedSize() : getDefaultSize();
		setSize(new TwipSize(Math.min(size.cx, available.cx), size.cy));
	}
}
