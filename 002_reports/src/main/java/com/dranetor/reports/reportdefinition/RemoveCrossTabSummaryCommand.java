/*
 * RemoveCrossTabSummaryCommand removes one summary from a cross-tab. create rejects only a null
 * cross-tab or a negative index. execute checks the index against the target's current summaries
 * before running the base command, and loadContent does the removal, adds a placeholder summary
 * when none is left, and then updates the layout.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;

public class RemoveCrossTabSummaryCommand extends ReportModificationCommand
{

    /**
     * Rejects a negative index or a null cross-tab before building the command. The document runs
     * the returned command.
     */
    public static RemoveCrossTabSummaryCommand create(CrossTabReportObject crossTab, int summaryIndex, boolean locked)
        throws CrystalException
    {
        if(summaryIndex < 0 || crossTab == null)
            throw new CommandException();
        return new RemoveCrossTabSummaryCommand(crossTab, summaryIndex, locked);
    }

    private RemoveCrossTabSummaryCommand(CrossTabReportObject crossTab, int summaryIndex, boolean locked)
    {
        super(crossTab.getReportDocument(), "RemoveCrossTabSummaryCommand", crossTab, locked);
        // crossTabIndex holds the summary index passed to create.
        crossTabIndex = summaryIndex;
    }

    public void execute()
        throws CommandException
    {
        // The upper bound of the index is checked here, when the command runs, because create
        // checks only for negative values.
        ReportModificationCommand.GridIndexChecker.checkSummaryIndex(getTarget(), crossTabIndex);
        super.execute();
    }

    public void loadContent()
    {
        CrossTabReportObject crossTab = getTarget();
        SummaryField summary = (SummaryField)crossTab.getSummary(crossTabIndex);
        // This asserts that the first cell of the first row holds the same summary object.
        Assert.isTrue(crossTab.getRow(0).getCell(0).getSummary(crossTabIndex) == summary);
        crossTab.removeSummary(crossTabIndex);
        // an empty cross-tab gets a placeholder summary
        if(crossTab.getSummaryCount() == 0)
        {
            crossTab.addSummary(getDocument().getReportDefinition().getFieldManager().createFormula(ReportDefinitionResources.loadString(getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FieldDefinition.FormulaType.PLACEHOLDER), SummaryOperation.NONE, null, 0);
            // The chart is refreshed only when a placeholder summary has been added.
            if(crossTab.hasChart())
                crossTab.getChart().update();
        }
        crossTab.updateLayout();
    }

    private int crossTabIndex;
}
