package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.GroupedSectionLayout;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.CrossTabTotals;
import com.dranetor.reports.totaller.TotallerException;

import org.apache.log4j.Logger;

/**
 * Base of the formatters that hand out formatted pages or report parts: the report, the data
 * request, the format context that formats its sections (the default context of the report and
 * request when none is given) and the formatter context (the report's section layouts, made when
 * none is given). The page formatter and the report part manager name these fields differently,
 * so each is held under both names: pageFooterSection = reportDefinition, formatOptions =
 * currentRequest, context = activeContext, pageBreakState = formatterContext. Only the report part
 * manager changes its request and context after construction.
 */
public abstract class ReportFormatterBase {
	protected static final Logger LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.pagecache");

	protected final ReportDefinitionView reportDefinition;
	protected final ReportDefinitionView pageFooterSection;
	protected DataRequest currentRequest;
	protected final DataRequest formatOptions;
	protected FormatContext activeContext;
	protected final FormatContext context;
	protected final FormatterContext formatterContext;
	protected final FormatterContext pageBreakState;
	/** True while the last page is formatted only after the total page count is known. */
	protected boolean deferLastPage;
	/** True once a report part request named no section: the whole report is formatted. */
	protected boolean wholeReport;

	protected ReportFormatterBase(ReportDefinitionView reportDefinition, DataRequest request, FormatContext formatContext, FormatterContext formatterContext) throws FormatterException {
		this.reportDefinition = reportDefinition;
		this.pageFooterSection = reportDefinition;
		this.currentRequest = request == null ? DataRequest.DEFAULT : request;
		this.formatOptions = this.currentRequest;
		this.activeContext = formatContext != null ? formatContext : ReportObjectFormatter.createDefault(reportDefinition, this.currentRequest);
		this.context = this.activeContext;
		this.formatterContext = formatterContext != null ? formatterContext : new GroupedSectionLayout(reportDefinition);
		this.pageBreakState = this.formatterContext;
	}

	/** The report the pages or parts are formatted from. */
	public ReportDefinitionView getReportDefinition() {
		return reportDefinition;
	}

	/** The data request the pages or parts are formatted for. */
	public DataRequest getDataRequest() {
		return currentRequest;
	}

	/** The group path of the record the active context is at (where a formatted part was made). */
	public IndexPath getCurrentPosition() throws FormatterException {
		try {
			return activeContext.getPositionPath();
		} catch (DataEngineException e) {
			throw new FormatterException(e);
		}
	}

	/** The totals tree node of the group instance at the path (what a drill-down on it shows); null when it has none. */
	public CrossTabRange getGroupRange(IndexPath path) throws FormatterException {
		CrossTabTotals totals = activeContext.getCrossTab(path);
		if (totals == null) {
			return null;
		}
		try {
			return totals.getTotal();
		} catch (TotallerException e) {
			throw new FormatterException(e);
		}
	}
}
