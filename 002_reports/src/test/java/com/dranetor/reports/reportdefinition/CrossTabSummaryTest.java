package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertSame;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Locale;

import org.junit.Test;

/** Summaries of a cross-tab inserted in a new report's header. */
public class CrossTabSummaryTest
{
    /** A cross-tab summary's reference finds its own cross-tab again, whatever number the cross-tab was read with. */
    @Test
    public void summaryReferenceFindsItsCrossTab() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        document.executeCommand(InsertCrossTabObjectCommand.create(document, definition.getArea(0), new BorderDefaults(0, 0)));
        CrossTabReportObject crossTab = (CrossTabReportObject) definition.getCrossTab(0);
        crossTab.displayFlags = 2; // the number a report file may store for it
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "12.5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));

        SummaryField3 reference = SummaryField3.createForCrossTab(crossTab, definition.getFormula("Amount"), SummaryOperation.SUM,
                null, 0, SummaryField.PercentageType.NONE, 0);
        assertSame(crossTab, reference.createField(definition).getCrossTabSummary());
    }
}
