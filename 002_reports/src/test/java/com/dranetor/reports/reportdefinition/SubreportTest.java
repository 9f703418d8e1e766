/*
 * Covers subreport properties and links. One test writes SubreportProperties into a record in a
 * MemoryStream and reads it back using the report's read context. The other builds a main report
 * with a formula and a grand total, and creates a subreport document through a command. It inserts
 * that subreport, gives it a number parameter, and links the parameter to main-report fields. It
 * then checks the link's primary field across undo and redo.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.PageLayoutKind;
import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Locale;

import org.junit.Test;

public class SubreportTest
{
    /** A subreport's properties written to a stream (as a kept object or section is) read back embedded. */
    @Test
    public void linkOptionComesBackFromTheStream() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        SubreportProperties written = new SubreportProperties();
        written.setLinkOption(true);
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        // The record id 163 is repeated when the reader starts the record below.
        writer.startRecord(163, 1792, 0);
        written.serialize(writer);
        writer.endRecord();
        writer.close();

        SubreportProperties read = new SubreportProperties();
        StreamRecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        reader.startRecord(163, 1792, 101);
        // serializeWith takes the report definition's read context, which is why a document is
        // created although the properties are built on their own; setLinkOption(true) is expected
        // to read back as embedded.
        read.serializeWith(reader, document.getReportDefinition().getReadContext());
        assertTrue(read.isEmbedded());
    }

    /** A link from a grand total gets that total back on undo, and again on redo. */
    @Test
    public void linkFromASummaryComesBackOnUndoAndRedo() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.initializeStorage();
        ReportDefinition definition = document.getReportDefinition();
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "12.5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        FieldDefinition2 amount = definition.getFormula("Amount");
        SummaryField2 total = definition.getReadContext().getOrAddSummaryField(SummaryOperation.SUM, false, 0,
                amount, null, definition.getAreaPair(0), null);
        NewSubreportDocumentCommand newSub = (NewSubreportDocumentCommand) NewSubreportDocumentCommand.create(document, "Sub");
        document.executeCommand(newSub);
        ReportDocument sub = newSub.getSubreportDocument();
        // The subreport document made by the command gets a standard page layout before it is
        // inserted as an object.
        sub.initNewReport(PageLayoutKind.STANDARD);
        document.executeCommand(InsertSubreportObjectCommand.create(document, definition.getArea(0),
                new SizeChangeEvent(0, 0, 2000, 500), sub, false, "Sub1"));
        // The parameter is created in the subreport's own document, by a command run on sub rather
        // than on the main document.
        sub.executeCommand(ParameterCommand.createNumberParameter(sub, "Total", "", false, false, true, false, false,
                "", new PickList(ValueType.NUMBER), null, null, SortMethod.noSort, false, false));
        ParameterFieldDefinition parameter = sub.getReportDefinition().getFieldManager().findParameter("Total");
        // The first link ties the parameter to the Amount formula, and the updates below switch it
        // to the total and back.
        document.executeCommand(NewSubreportLinkCommand.create(document, "Total", amount, null, sub));
        SubreportObject object = definition.getSubreportObject(sub);

        // Two updates run in order, so undoing the second must restore the first one's field, the
        // total, not the original Amount.
        Command toTotal = UpdateSubreportLinkCommand.create(document, parameter, total, null, sub);
        document.executeCommand(toTotal);
        Command toAmount = UpdateSubreportLinkCommand.create(document, parameter, amount, null, sub);
        document.executeCommand(toAmount);
        toAmount.undo();
        assertSame(total, object.getFormulas().lookupLinkState(parameter.getId()).getPrimaryField());
        // Undoing toTotal and then redoing it must bring the total back again, looked up by
        // parameter id after each step.
        toTotal.undo();
        toTotal.redo();
        assertSame(total, object.getFormulas().lookupLinkState(parameter.getId()).getPrimaryField());
    }
}
