package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;

/**
 * Changes the grid source of a chart. There are two forms: one for charts grouped by a field and
 * one for charts based on a cross-tab. applyChanges picks the branch from the current chart data's
 * type. saveState and restoreState also cover the series-in-columns flag, because applyChanges may
 * change it.
 */
public class ChangeChartGridPropertiesCommand extends StreamedCommand
{
    private ChangeChartGridPropertiesCommand(ReportDocument document, GraphObject graphObject, CrossTabReportObject gridPropertiesField, ValueGridOrientation gridStyle, boolean showGridLines)
    {
        super(document, "ChangeChartGridPropertiesCommand", graphObject);
        // The cross-tab is kept as a locator and resolved again in applyChanges, not held as a
        // direct reference.
        this.gridPropertiesRef = getDocument().createLocator(gridPropertiesField);
        this.gridStyle = gridStyle;
        this.showGridLines = showGridLines;
    }

    private ChangeChartGridPropertiesCommand(ReportDocument document, GraphObject graphObject, FieldDefinition2 gridSource, boolean suppressIfDuplicate_New, boolean systemDefaultFormatting_New)
    {
        super(document, "ChangeChartGridPropertiesCommand", graphObject);
        systemDefaultFormatting = systemDefaultFormatting_New;
        suppressIfDuplicate = suppressIfDuplicate_New;

        // With a null field, gridSource stays null and applyChanges leaves the group field as it
        // is.
        if (gridSource != null)
            this.gridSource = gridSource.getID();
    }

    /**
     * Creates a ready-to-execute ChangeChartGridPropertiesCommand for a chart
     * grouped by a field.
     * @param target the target chart for the command. This cannot be null.
     * @param gridSource the field to group the chart data by; may be null.
     * @param suppressIfDuplicate_New the new suppressIfDuplicate flag
     * @param systemDefaultFormatting_New the new systemDefaultFormatting flag
     * @return the new command
     * @throws CommandException if the target is not a suitable chart.
     */
    public static Command createWithFlags(GraphObject target, FieldDefinition2 gridSource, boolean suppressIfDuplicate_New, boolean systemDefaultFormatting_New) throws CommandException
    {
        // A null target is rejected here with a CommandException, before any call is made on it.
        // This form accepts only charts whose format target is a GroupDefinition2.
        if (target == null || !(target.getFormatTarget() instanceof GroupDefinition2))
            throw new CommandException();

        ReportDocument document = target.getReportDocument();

        ChangeChartGridPropertiesCommand command = new ChangeChartGridPropertiesCommand(document, target, gridSource, suppressIfDuplicate_New, systemDefaultFormatting_New);

        // Validating at creation makes a chart of unsupported kind fail here rather than when the
        // command runs.
        command.validateTarget();

        return command;
    }

    /**
     * Creates a ready-to-execute ChangeChartGridPropertiesCommand for a chart
     * based on a cross-tab grid.
     * @param target the target chart for the command. This cannot be null
     * @param valueFieldGroup the cross-tab to take the chart data from. This cannot be null
     * @param newGridStyle the new grid style. This cannot be null
     * @param newShowGridLines the new transposed flag
     * @return the new command
     * @throws CommandException if an argument is null or the target is not a suitable chart
     */
    public static Command createWithGridStyle(GraphObject target, CrossTabReportObject valueFieldGroup, ValueGridOrientation newGridStyle, boolean newShowGridLines) throws CommandException
    {
        // All four arguments are checked before anything is built. This form needs a
        // ValueGridField format target.
        if (target == null ||
                valueFieldGroup == null ||
                newGridStyle == null ||
                !(target.getFormatTarget() instanceof ValueGridField))
            throw new CommandException();

        ChangeChartGridPropertiesCommand command = new ChangeChartGridPropertiesCommand(target.getReportDocument(), target, valueFieldGroup, newGridStyle, newShowGridLines);

        command.validateTarget();

        return command;
    }

    /**
     * Checks that the chart data is of a kind this command can change.
     * @throws CommandException if the chart data has an unsupported kind
     */
    public void validateTarget() throws CommandException
    {
        // This checks the kind of the chart node from the graph data, not the format target the
        // factories tested.
        ChartNode chartData = (((GraphObject)getTarget()).getGraphData()).getChartNode();
        if (chartData.getKind() == ChartStyle.FIRST_TYPE || chartData.getKind() == ChartStyle.SECOND_TYPE)
            throw new CommandException();
    }

    /**
     * @see StreamedCommand#applyChanges
     */
    protected final void applyChanges() throws CrystalException
    {
        ChartNode currentChartData = (((GraphObject)getTarget()).getGraphData()).getChartNode();
        ReadContext readContext = getDocument().getReadContext();


        // If the chart node is neither type, the command changes nothing.
        if (currentChartData instanceof GroupDefinition2)
        {
            GroupDefinition2 GDef = (GroupDefinition2)currentChartData;
            GDef.setSuppressed(systemDefaultFormatting);
            GDef.setCalculateValueOnChangeOfRecord(suppressIfDuplicate);
            // When suppressIfDuplicate is set, series-in-columns follows the chart type. Otherwise
            // systemDefaultFormatting clears it. With both flags false, series-in-columns is left
            // untouched.
            if (suppressIfDuplicate)
            {

                ChartType t = getChartStyle().getChartType();

                // for one of the following chart types the series in columns
                // flag is set, for all others it is cleared.
                boolean suppressSeriesInColumns =
                    (
                        (t.chartType == 4 ||
                        t.chartType == 5 ||
                        t.chartType == 9 ||
                        t.chartType == 10 ||
                        t.chartType == 11 ||
                        t.chartType == 12)
                    );

                getChartStyle().setSeriesInColumns( suppressSeriesInColumns );
            }
            else if (systemDefaultFormatting)
            {
                getChartStyle().setSeriesInColumns( false );
            }

            // set the new group field
            if (gridSource != null)
                GDef.setEachRecordField(gridSource.resolve(readContext));

        }
        else if (currentChartData instanceof ValueGridField)
        {
            ValueGridField VG = (ValueGridField)currentChartData;
            // Resolved now, at apply time, through the locator captured in the constructor.
            CrossTabReportObject gridPropertiesField = (CrossTabReportObject)getDocument().resolveLocator(gridPropertiesRef);

            VG.setCrossTab(gridPropertiesField);
            VG.setGridStyle(gridStyle);
            // showGridLines is stored as the transposed flag.
            VG.setTransposed(showGridLines);
        }

    }

    //Is series in columns state
    private boolean savedState;
    /**
     * Only the cross-tab constructor sets this; the group form keeps false.
     */
    private boolean showGridLines = false;

    protected void saveState() throws CrystalException
    {
        super.saveState();
        // Captured before any change, so that restoreState can put the flag back.
        savedState = getChartStyle().isSeriesInColumns();
    }

    protected void restoreState() throws CrystalException
    {
        super.restoreState();
        // The base state is restored first, then the series-in-columns flag.
        getChartStyle().setSeriesInColumns(savedState);
    }


    private boolean suppressIfDuplicate;
    private boolean systemDefaultFormatting;
    private ObjectLocator gridPropertiesRef = null;
    private FieldReference gridSource = null;
    /**
     * The group form never sets this, so it stays DEFAULT.
     */
    private ValueGridOrientation gridStyle = ValueGridOrientation.DEFAULT;

    private ChartStyle2 getChartStyle()
    {
        ChartData data = ((GraphObject)getTarget()).getGraphData();
        return data.getChartStyle2();
    }
}
