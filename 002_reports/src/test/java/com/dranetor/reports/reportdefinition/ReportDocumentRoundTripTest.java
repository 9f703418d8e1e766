/*
 * Drives whole-document behaviour of a new report through its public command path. Each test
 * creates a ReportDocument with a fresh data source manager and the US locale, and changes it
 * through executeCommand. It then checks the result directly, after undo and redo, or after saving
 * to a temporary file and loading it back read-only. Objects are reached by area index and object
 * index, with area 0 used as the header and area 2 as the detail area. Storage is initialised
 * first only in the test that adds a summary and a chart.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;

import java.awt.Color;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A new report, with one text object inserted by a command, saved to a file and opened again. */
public class ReportDocumentRoundTripTest
{
    /**
     * TemporaryFolder gives each test its own files and deletes them afterwards, so saved reports
     * do not carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newReportComesBackFromItsFile() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        // A new report is expected to start with five areas, which the loop below compares one by
        // one after loading.
        assertEquals(5, definition.getAreaCount());
        document.executeCommand(InsertTextCommand.createText(document, definition.getArea(0), null,
                new SizeChangeEvent(0, 0, 2000, 300), "Round trip", AlignmentType.LEFT, "Heading"));
        // saveToFile returns whether it succeeded, so its result is asserted before the file is
        // loaded.
        String path = folder.newFile("new.rpt").getPath();
        assertTrue(document.saveToFile(path));

        ReportDocument loaded = ReportDocument.loadReport(path, OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition read = loaded.getReportDefinition();
        assertEquals(definition.getAreaCount(), read.getAreaCount());
        // Areas are matched by index, owner type name, description and object count; the inserted
        // text's content is checked separately after the loop.
        for (int i = 0; i < definition.getAreaCount(); i++)
        {
            ReportSection written = definition.getArea(i), back = read.getArea(i);
            assertEquals(written.getOwner().getTypeName(), back.getOwner().getTypeName());
            assertEquals(written.getDescription(), back.getDescription());
            assertEquals(written.getObjectCount(), back.getObjectCount());
        }
        // The cast assumes the first object of area 0 in the loaded report is the inserted text.
        assertEquals("Round trip", ((TextObject2) read.getArea(0).getObject(0)).getText());
    }

    @Test
    public void deletedTextComesBackOnUndo() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportSection header = document.getReportDefinition().getArea(0);
        // The object to delete is inserted first, at left 720 and top 60, so it is object 0 and
        // its position can be checked after undo.
        document.executeCommand(InsertTextCommand.createText(document, header, null,
                new SizeChangeEvent(720, 60, 2000, 300), "Deleted", AlignmentType.LEFT, "Heading"));
        document.executeCommand(InsertTextCommand.createText(document, header, null,
                new SizeChangeEvent(0, 0, 500, 300), "Kept", AlignmentType.LEFT, "Other"));
        // The factory result is cast to ClearObjectCommand and kept, so the same instance can be
        // undone after executeCommand.
        ClearObjectCommand delete = (ClearObjectCommand) ClearObjectCommand.createClearCommand(document, header.getObject(0));
        document.executeCommand(delete);
        assertEquals(1, header.getObjectCount());

        // undo puts the object back in its place in the section, itself again the command's target
        delete.undo();
        // The kept object still counts, so two objects mean the deleted one came back, and index 0
        // shows it took its old place.
        assertEquals(2, header.getObjectCount());
        ReportObject back = header.getObject(0);
        assertEquals("Heading", back.getName());
        assertEquals("Deleted", ((TextObject2) back).getText());
        assertEquals(720, back.getPosition().left);
        assertEquals(60, back.getPosition().top);
    }

    /** A BLOB field object with no value source yet is copied for undo and read back as such. */
    @Test
    public void blobPlaceholderIsCopiedAndReadBack() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportSection header = document.getReportDefinition().getArea(0);
        // store keeps the new BLOB field object, and retrieve rebuilds it for the header; the
        // rebuilt object must still report itself as a placeholder.
        ObjectMoveHelper copy = ObjectMoveHelper.create("Delete");
        copy.store(BlobFieldObject.create(header));
        assertTrue(((BlobFieldObject) copy.retrieve(header)).isPlaceholder());
    }

    /** A parameter edited by a command gets its old prompt back on undo and the new one again on redo. */
    @Test
    public void editedParameterComesBackOnUndoAndAgainOnRedo() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // The booleans, empty strings, pick list and sort method passed here are repeated
        // unchanged in the edit below, so only the prompt text differs between the two states.
        document.executeCommand(ParameterCommand.createMaskedStringParameter(document, "City", "Old prompt",
                false, false, true, false, false, "", new PickList(ValueType.STRING), "", SortMethod.noSort, false, false));
        ParameterFieldDefinition city = document.getReportDefinition().getFieldManager().findParameter("City");
        // The parameter is looked up by name once, and its prompt text is read from this same
        // object after each step.
        Command edit = EditParameterCommand.createStringCommand(document, city, "New prompt",
                false, false, true, false, false, "", new PickList(ValueType.STRING), "", SortMethod.noSort, false, false);
        document.executeCommand(edit);
        assertEquals("New prompt", city.getPromptText());

        // undo and redo are called on the command instance itself after executeCommand.
        edit.undo();
        assertEquals("Old prompt", city.getPromptText());
        edit.redo();
        assertEquals("New prompt", city.getPromptText());
    }

    /**
     * Colours the word big in the middle of one line of text and checks that the paragraph splits
     * into three elements around it.
     */
    @Test
    public void colouringAWordInTheMiddleLeavesTheRestAsItWas() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportSection header = document.getReportDefinition().getArea(0);
        document.executeCommand(InsertTextCommand.createText(document, header, null,
                new SizeChangeEvent(0, 0, 2000, 300), "Hello big world", AlignmentType.LEFT, "Greeting"));
        TextObject2 text = (TextObject2) header.getObject(0);
        // Start 6 and end 9 cover b, i and g of "Hello big world" (the end is not included), which
        // is why element 1 holds big; the 20 comes back as that element's flags.
        document.executeCommand(TextSelectionFontColourCommand.createCommand(document, text, null, Color.RED, 20, 6, 9, true));

        Paragraph paragraph = text.getParagraphs().getParagraph(0);
        assertEquals(3, paragraph.getElementCount());
        assertEquals("big", paragraph.getElement(1).getText());
        assertEquals(20, paragraph.getElement(1).getFlags());
        assertEquals(" world", paragraph.getElement(2).getText());
        // The last piece must carry the same flags and colour as the first, showing the text
        // outside the range kept its original format.
        assertEquals(paragraph.getElement(0).getFlags(), paragraph.getElement(2).getFlags());
        assertEquals(paragraph.getElement(0).getFontColourProperties().getColour(),
                paragraph.getElement(2).getFontColourProperties().getColour());
    }

    /**
     * A formula field inserted through a command into the detail area is expected to use the
     * system default formatting.
     */
    @Test
    public void insertedFieldObjectUsesTheSystemDefaultFormats() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        // The formula is created first because the field object below takes it from
        // definition.getFormula.
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "12.5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        ReportSection detail = definition.getArea(2);
        // The field goes into area 2, with an Arial font taken from the report's font manager.
        document.executeCommand(InsertFieldObjectCommand.createFieldNamed(document, definition.getFormula("Amount"),
                definition.getFontManager().getFont("Arial", 10f, 400, false, false, false, 0, ColorScheme.FontFamily.DEFAULT), detail,
                new SizeChangeEvent(0, 0, 1800, 250), false, Color.BLACK, "Amount"));

        FieldObject field = (FieldObject) detail.getObject(0);
        assertTrue(field.getFieldFormat().isSystemDefaultFormatting());
    }

    /**
     * Sets a multi-column layout through a command, then checks that undo restores the previous
     * detail width and redo sets the new one again.
     */
    @Test
    public void multiColumnLayoutIsSetAndUndone() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        // The old layout is captured before the command so undo can be checked against its detail
        // width; its page width is reused unchanged.
        SectionLimits before = definition.getMultiColumnInfo();
        // The third argument, 3000, is what getDetailWidth is expected to return.
        SectionLimits columns = new SectionLimits("", "", 3000, before.getPageWidth(), 200, 100,
                PrintDirection.ACROSS_THEN_DOWN, false);
        SetMultiColumnInfoCommand command = SetMultiColumnInfoCommand.create(document, columns);
        document.executeCommand(command);
        assertEquals(3000, definition.getMultiColumnInfo().getDetailWidth());

        command.undo();
        assertEquals(before.getDetailWidth(), definition.getMultiColumnInfo().getDetailWidth());
        command.redo();
        assertEquals(3000, definition.getMultiColumnInfo().getDetailWidth());
    }

    /** A field chart showing a grand total, with no report groups, comes back with the total and the objects after it. */
    @Test
    public void fieldChartWithNoGroupsComesBackFromItsFile() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // initializeStorage is called here, unlike in the simpler tests, before a summary field
        // and a chart are added.
        document.initializeStorage();
        ReportDefinition definition = document.getReportDefinition();
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "12.5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        // A SUM of the Amount formula over area pair 0 is fetched or created through the read
        // context.
        SummaryField2 total = definition.getReadContext().getOrAddSummaryField(SummaryOperation.SUM, false, 0,
                definition.getFormula("Amount"), null, definition.getAreaPair(0), null);
        ReportSection header = definition.getArea(0);
        document.executeCommand(InsertChartObjectCommand.create(document, header, new SizeChangeEvent(0, 0, 3000, 2000),
                "Chart", ReportDefinitionContext.createDefault(), ChartStyle.FIELD));
        // The summary is attached after the chart is inserted, taking the chart as object 0 of the
        // header.
        document.executeCommand(AddChartDataFieldCommand.create((GraphObject) header.getObject(0), total));
        // A second object is inserted after the chart, so the loaded section must hold two
        // objects, with the chart first.
        document.executeCommand(InsertTextCommand.createText(document, header, null,
                new SizeChangeEvent(0, 2100, 500, 2300), "After", AlignmentType.LEFT, "After"));
        String path = folder.newFile("chart.rpt").getPath();
        assertTrue(document.saveToFile(path));

        ReportSection back = ReportDocument.loadReport(path, OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US).getReportDefinition().getArea(0);
        assertEquals(2, back.getObjectCount());
        // getChartNode is cast to SectionElementCollection, and the summary is matched by name
        // because the loaded report has its own field objects.
        SectionElementCollection chartData = (SectionElementCollection) ((GraphObject) back.getObject(0)).getChartNode();
        assertEquals(total.getName(), chartData.getSummaryField(0).getName());
        assertEquals("After", ((TextObject2) back.getObject(1)).getText());
    }
}
