package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.CommonUtil.Assert;

/**
 * Inserts a new chart of the given chart type, drawn from data of the given kind (ChartStyle), into
 * a section.
 */
public class InsertChartObjectCommand extends AbstractInsertObjectCommand
{
    private final ReportDefinitionContext chartType;
    private final ChartStyle chartKind;

    private InsertChartObjectCommand(ReportDocument document, ReportSection section, SizeChangeEvent position, String objectName, ReportDefinitionContext chartType, ChartStyle chartKind)
    {
        super(document, "InsertChartObjectCommand", section, position, objectName);
        this.chartType = chartType;
        this.chartKind = chartKind;
    }

    /**
     * The returned command has passed the argument and name checks but has not been executed.
     */
    public static Command create(ReportDocument document, ReportSection section, SizeChangeEvent position, String objectName, ReportDefinitionContext chartType, ChartStyle chartKind)
        throws CrystalException
    {
        if (document == null || section == null || position == null || chartType == null || chartKind == null)
            throw new CommandException();
        InsertChartObjectCommand command = new InsertChartObjectCommand(document, section, position, objectName, chartType, chartKind);
        command.validateName();
        return command;
    }

    protected ReportObject getInsertedObject() throws CrystalException
    {
        ReportSection section = findSection(areaIndex);
        Assert.isTrue(section != null);
        return GraphObject.createDefault(section, chartKind, chartType, position.getSize());
    }
}
