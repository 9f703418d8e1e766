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
    public static RemoveCrossTabSummaryCommand create(CrossTabReportObject crosstabreportobject, int i, boolean flag)
        throws CrystalException
    {
        if(i < 0 || crosstabreportobject == null)
            throw new CommandException();
        return new RemoveCrossTabSummaryCommand(crosstabreportobject, i, flag);
    }

    private RemoveCrossTabSummaryCommand(CrossTabReportObject crosstabreportobject, int i, boolean flag)
    {
        super(crosstabreportobject.getReportDocument(), "RemoveCrossTabSummaryCommand", crosstabreportobject, flag);
        crossTabIndex = i;
    }

    public void execute()
        throws CommandException
    {
        ReportModificationCommand.GridIndexChecker.checkSummaryIndex(getTarget(), crossTabIndex);
        super.execute();
    }

    /**
     * The summary at the index must be the one in cell 0 of the first grid row. Removing the last
     * summary adds a placeholder, so the cross-tab never ends up with no summaries.
     */
    public void loadContent()
    {
        CrossTabReportObject crosstabreportobject = getTarget();
        SummaryField summaryfield = (SummaryField)crosstabreportobject.getSummary(crossTabIndex);
        Assert.isTrue(crosstabreportobject.getRow(0).getCell(0).getSummary(crossTabIndex) == summaryfield);
        crosstabreportobject.removeSummary(crossTabIndex);
        // an empty cross-tab gets a placeholder summary
        if(crosstabreportobject.getSummaryCount() == 0)
        {
            crosstabreportobject.addSummary(getDocument().getReportDefinition().getFieldManager().createFormula(ReportDefinitionResources.loadString(getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FieldDefinition.FormulaType.PLACEHOLDER), SummaryOperation.NONE, null, 0);
            if(crosstabreportobject.hasChart())
                crosstabreportobject.getChart().update();
        }
        // The layout is updated on every removal, while the chart is refreshed only after a
        // placeholder is added.
        crosstabreportobject.updateLayout();
    }

    private int crossTabIndex;
}
