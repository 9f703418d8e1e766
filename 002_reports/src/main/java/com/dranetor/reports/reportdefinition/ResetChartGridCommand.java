package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * This {@link ReportCommand} resets chart grid properties (only).
 */
public class ResetChartGridCommand extends StreamedCommand
{
    /**
     * The type of the chart that should receive the new grid properties.
     */
    private ChartStyle chartType = ChartStyle.DEFAULT;


    /**
     * Private; create checks the graph and chart type before this runs.
     */
    private ResetChartGridCommand(final ReportDocument document, final String name, final ReportObject target,
                                  final ChartStyle _chartType)
    {
        super(document, name, target);
        setTarget(target);

        this.chartType = _chartType;
    }

    /**
     * Creates (and returns) a new instance of ResetChartGridCommand that will reset the grid of the pecified graph.
     *
     * @param graph The target of the command.  This must not be null.
     * @param _chartType The type of the chart to reset the grid properties of.  This must not be null, and it must be a
     *                  valid chart type.
     * @return A new instance of ResetChartGridCommand that will reset the grid of the pecified graph when it is executed.
     * @throws com.dranetor.reports.common.CommandException If the _chartType specified is not a valid chart type, or if the graph specified is null.
     */
    public static com.dranetor.reports.reportdefinition.Command create(final GraphObject graph, final ChartStyle _chartType) throws com.dranetor.reports.common.CommandException
    {
        if ((graph == null) || (_chartType == null))
        {
            throw new com.dranetor.reports.common.CommandException();
        }

        // Only the kinds ChartNode.create builds a node for (DEFAULT, FIELD and CROSS_TAB) are
        // accepted. Any other ChartStyle is rejected before a command is built.
        if ((_chartType != ChartStyle.DEFAULT) && (_chartType != ChartStyle.FIELD) && (_chartType != ChartStyle.CROSS_TAB))
        {
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(), "InvalidChartType");
        }

        ResetChartGridCommand rcgc = new ResetChartGridCommand(graph.getReportDocument(), "ResetChartGridCommand", graph, _chartType);
        return rcgc;
    }

    /**
     * Empty override, so this command never fails target validation, even when the graph can no
     * longer be resolved.
     */
    public void validateTarget() throws com.dranetor.reports.common.CommandException
    {
    }

    protected final void applyChanges() throws CrystalException
    {
        GraphObject target = (GraphObject)getTarget();

        ChartFieldLabels cfl = target.getGraphData();

        // Build a new chart node with default values for the chart type
        ChartNode chartNode = ChartNode.create(chartType, getReportDefinition());

        // Set the area
        chartNode.setArea(target.getSection().getArea());

        // The reset works by adding a freshly built node that holds the defaults for chartType.
        // Existing nodes are not removed here.
        cfl.addNode(chartNode);

        // Marks the definition as modified so the change is seen as an edit to the report.
        getReportDefinition().markChanged();
    }
}
