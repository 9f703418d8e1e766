package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Adds a field to the data a chart shows: a value grid (cross-tab chart) selects it, a chart on
 * its own group definitions takes it (or a new summary of it) as an area, a chart linked to report
 * groups takes the group summary as an area.
 */
public class AddChartDataFieldCommand extends StreamedCommand
{
    private final FieldDefinition2 field;
    /** Set when a summary of the field is to be made; null adds the field itself. */
    private final SummaryOperation operation;
    private final FieldDefinition2 secondField;
    private final int operationParameter;
    private final int percentageIndex;
    private final boolean percentage;
    /** The cross-tab chart's selection before the command, for undo. */
    private FieldDefinition2 previousField;

    private AddChartDataFieldCommand(GraphObject chart, FieldDefinition2 field, SummaryOperation operation, FieldDefinition2 secondField, int operationParameter, int percentageIndex, boolean percentage)
    {
        super(chart.getReportDocument(), "AddChartDataFieldCommand", chart);
        this.field = field;
        this.operation = operation;
        this.secondField = secondField;
        this.operationParameter = operationParameter;
        this.percentageIndex = percentageIndex;
        this.percentage = percentage;
    }

    /** Adds the field (a summary is added as it is). */
    public static Command create(GraphObject chart, FieldDefinition2 field) throws InvalidArgumentException
    {
        return create(chart, field, null, null, 0, -1, false);
    }

    /** Adds a new summary (operation) of the field; the chart must be on its own group definitions. */
    public static Command create(GraphObject chart, FieldDefinition2 field, SummaryOperation operation, FieldDefinition2 secondField, int operationParameter, int percentageIndex, boolean percentage) throws InvalidArgumentException
    {
        if (chart == null || field == null)
            throw new InvalidArgumentException();
        if (operation != null)
            ChartValidator.checkCrossTabGrid(chart);
        return new AddChartDataFieldCommand(chart, field, operation, secondField, operationParameter, percentageIndex, percentage);
    }

    protected void applyChanges() throws CrystalException
    {
        ChartNode node = ((GraphObject)getTarget()).getChartNode();
        if (node instanceof ValueGridField)
        {
            ValueGridField grid = (ValueGridField)node;
            previousField = grid.getSelectedField();
            grid.setSelectedField(field);
        }
        else if (operation != null)
        {
            GroupDefinition2 groups = (GroupDefinition2)node;
            groups.addArea(new SummaryField2(getReportModel().getFieldManager(), groups, field, operation, secondField, operationParameter, percentageIndex,
                percentage ? SummaryField.PercentageType.OTHER : SummaryField.PercentageType.NONE));
        }
        else if (node instanceof GroupDefinition2)
        {
            // a field that is not a summary is wrapped in one that shows its values as they are
            ((GroupDefinition2)node).addFieldEntry(field, null, getReportModel().getReadContext());
        }
        else
        {
            ((ReportPartBase)node).addArea((SummaryField2)field);
        }
        getReportModel().markChanged();
    }

    protected void revertChanges() throws CrystalException
    {
        ChartNode node = ((GraphObject)getTarget()).getChartNode();
        if (node instanceof ValueGridField)
        {
            ((ValueGridField)node).setSelectedField(previousField);
        }
        else
        {
            ReportPartBase part = (ReportPartBase)node;
            part.removeArea(part.getAreaCount() - 1);
        }
        getReportModel().markChanged();
    }
}
