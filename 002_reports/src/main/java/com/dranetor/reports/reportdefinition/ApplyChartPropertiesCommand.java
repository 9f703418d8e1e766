package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Gives a chart new properties (type, titles, fonts, axes, legend ...): the given chart style
 * replaces the one the chart has.
 */
public class ApplyChartPropertiesCommand extends StreamedCommand
{
    private final ChartStyle2 properties;
    /** The style the chart had, for undo. */
    private ChartStyle2 previous;

    private ApplyChartPropertiesCommand(GraphObject chart, ChartStyle2 properties)
    {
        super(chart.getReportDocument(), "ApplyChartPropertiesCommand", chart);
        this.properties = properties;
    }

    public static Command create(GraphObject chart, ChartStyle2 properties) throws InvalidArgumentException
    {
        if (chart == null || properties == null)
            throw new InvalidArgumentException();
        return new ApplyChartPropertiesCommand(chart, properties);
    }

    protected void applyChanges() throws CrystalException
    {
        ChartFieldLabels data = ((GraphObject)getTarget()).getGraphData();
        previous = data.getLabels();
        data.setLabels(properties);
        getReportModel().markChanged();
    }

    protected void revertChanges() throws CrystalException
    {
        ((GraphObject)getTarget()).getGraphData().setLabels(previous);
        getReportModel().markChanged();
    }
}
