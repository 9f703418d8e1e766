package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

/** The layout (field list) of a chart drawn from group summaries: the chart object and the view it is in. */
public class SummaryChart extends FieldList {
	private final ReportObjectBase chart;
	private final ReportDefinitionView view;

	private SummaryChart(ReportObjectBase chart, ReportDefinitionView view) {
		this.chart = chart;
		this.view = view;
	}

	public static SummaryChart create(ReportObjectBase chart, ReportDefinitionView view) {
		return new SummaryChart(chart, view);
	}

	public ReportObjectBase getChart() {
		return chart;
	}

	public ReportDefinitionView getView() {
		return view;
	}
}
