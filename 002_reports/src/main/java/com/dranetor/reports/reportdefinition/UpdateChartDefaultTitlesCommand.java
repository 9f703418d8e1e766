package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;

/**
 * A command for making chart titles the default generic chart names.
 */
public class UpdateChartDefaultTitlesCommand extends StreamedCommand
{
    /**
     * Private so that create's null and type checks always run first.
     */
    private UpdateChartDefaultTitlesCommand(ReportDocument document, ReportObject object)
    {
        super(document, "UpdateChartDefaultTitlesCommand", object);
    }


    /**
     * Factory method.
     * 
     * @param document The report document.
     * @param chart The chart object whose titles are updated.
     * @return UpdateChartDefaultTitlesCommand 
     * @throws CommandException
     */
    public static UpdateChartDefaultTitlesCommand create(
        ReportDocument document, ReportObjectBase chart) throws CommandException
    {
        // Both arguments must be non-null, and chart must be a chart (GraphObject). That check is what
        // lets apply, saveState and restoreState cast the target.
        if ((null != document) && (null != chart))
        {
            if (chart instanceof GraphObject)
            {
                return new UpdateChartDefaultTitlesCommand(document, chart);
            }
            else
            {
                throw new CommandException(ReportDefinitionResources.getFactory(), "ChartObjectExpectedError");
            }
        }
        else
        {
            throw new CommandException();
        }
    }

    /**
     * @see com.dranetor.reports.reportdefinition.StreamedCommand#apply()
     */
    protected void apply() throws CrystalException
    {
        // Refresh the generic labels now
        GraphObject unlinkedObj = (GraphObject)getTarget();
        GraphData graphData = unlinkedObj.getGraphData();
        graphData.refreshLabels();
    }

    public void validateTarget() throws CommandException
    {
    }
    
    /**
     * The six title strings are captured before apply runs, so that restoreState can put them
     * back.
     */
    protected void saveState() throws CrystalException
    {
        GraphObject unlinkedObj = (GraphObject)getTarget();
        ChartStyle2 style = unlinkedObj.getGraphProperties();
        chartTitle = style.getTitle2();
        chartSubtitle = style.getSubtitle2();
        xAxisTitle = style.getFootnote2();
        yAxisTitle = style.getX1Title();
        zAxisTitle = style.getY1Title();
        footnoteTitle = style.getO2Title();
    }
    
    protected void restoreState()
    {
        GraphObject unlinkedObj = (GraphObject)getTarget();
        ChartStyle2 style = unlinkedObj.getGraphProperties();
        style.setTitle(chartTitle);
        style.setSubtitle(chartSubtitle);
        style.setFootnote(xAxisTitle);
        style.setX1Title(yAxisTitle);
        style.setY1Title(zAxisTitle);
        style.setO2Title(footnoteTitle);
    }
    
    /**
     * These default to empty strings, so restoreState without a prior saveState sets empty titles
     * rather than nulls.
     */
    private String chartTitle = "";
    private String chartSubtitle = "";
    private String xAxisTitle = "";
    private String yAxisTitle = "";
    private String zAxisTitle = "";
    private String footnoteTitle = "";
}
