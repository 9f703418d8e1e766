/*
 * Runs in three steps. makeReport writes first.rpt with the engine, then run opens it in a client
 * document, edits it and saves it as second.rpt. The first document is closed in a finally block,
 * and only after that is the copy opened again. listContents is called on both documents, so the
 * printout shows the report before and after the edits. The reopened document is handed back open,
 * and main closes it.
 */
package com.torvevia.reports.sdk.example;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.formulaservice.FormulaError;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.awt.Color;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Makes a report with the engine, then works on it as a library user does, through a client
 * document and the report server of this process: opens it, lists its areas and objects, adds a
 * text object and a parameter, checks a formula, saves it under a new name and opens that file
 * again. Everything it reads is printed.
 */
public class ReportLibraryExample
{
    /**
     * Every line the example prints goes to this stream, so a caller can capture the output.
     */
    private final PrintStream out;

    public ReportLibraryExample(PrintStream out)
    {
        this.out = out;
    }

    /**
     * The reports are written to the folder named by the first argument, or to a new temporary
     * folder.
     */
    public static void main(String[] args) throws Exception
    {
        // A folder made by createTempDirectory is not deleted afterwards, so both report files
        // stay on disk.
        File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("reports").toFile();
        // run returns the reopened copy still open, and main closes it here.
        ReportClientDocument reopened = new ReportLibraryExample(System.out).run(folder);
        reopened.close();
    }

    /**
     * Returns the document opened from the saved copy; the caller closes it.
     */
    public ReportClientDocument run(File folder) throws Exception
    {
        String path = makeReport(folder);
        out.println("Made " + path + " with the engine");

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        // The finally block closes the first document even when an edit or the save fails. The
        // copy is opened only after that.
        try
        {
            out.println("Opened " + document.displayName());
            listContents(document);

            // The first section of the first area is where makeReport put its title, since it
            // inserted into definition.getArea(0).
            ISection header = ((IArea) document.getReportDefController().getReportDefinition().getAreas().get(0)).getSections().get(0);
            TextObject text = new TextObject();
            text.setName("Note");
            text.setText("Added through the client");
            Font font = new Font();
            font.setName("Arial");
            font.setSize(10);
            // The same Font and colour go on the object, its paragraph and its element, so the
            // three levels agree.
            text.getFontColor().setIFont(font);
            text.getFontColor().setColor(Color.BLACK);
            ParagraphTextElement element = new ParagraphTextElement();
            element.setText(text.getText());
            Paragraph paragraph = new Paragraph();
            paragraph.getParagraphElements().addElement(element);
            paragraph.getFontColor().setIFont(font);
            paragraph.getFontColor().setColor(Color.BLACK);
            element.getFontColor().setIFont(font);
            element.getFontColor().setColor(Color.BLACK);
            text.getParagraphs().add(paragraph);
            text.setLeft(0);
            // A top of 400 keeps the note clear of the engine's title, which makeReport placed at
            // 0, 0 with a size of 3000 by 300.
            text.setTop(400);
            text.setWidth(3000);
            text.setHeight(300);
            document.getReportDefController().getReportObjectController().add(text, header, -1);
            out.println("Added text object Note to " + header.getName());

            ParameterField parameter = new ParameterField();
            parameter.setName("Region");
            parameter.setType(FieldValueType.stringField);
            parameter.setParameterType(ParameterFieldType.reportParameter);
            parameter.setReportName("");
            document.getDataDefController().getParameterFieldController().add(parameter);
            out.println("Added parameter Region");

            // The formula names the Region parameter added just above, so it is checked only after
            // that parameter exists.
            ConditionFormula formula = new ConditionFormula();
            formula.setSyntax(FormulaSyntax.crystal);
            formula.setText("{?Region} = \"North\"");
            FormulaErrors errors = document.checkFormula(formula);
            // A null result prints "not checked". Otherwise the count is printed, for example "0
            // error(s)" when the formula is valid.
            out.println("Formula " + formula.getText() + ": " + (errors == null ? "not checked" : errors.size() + " error(s)"));
            // The null guard lets the loop run zero times when checkFormula gave nothing back.
            for (int i = 0; errors != null && i < errors.size(); i++)
                out.println("  " + ((FormulaError) errors.get(i)).getErrorMessage());

            // The copy goes into the same folder as first.rpt, named "second".
            PropertyBag target = new PropertyBag();
            target.put("path", folder.getPath());
            document.saveAs("second", target, 1);
        }
        finally
        {
            document.close();
        }
        // The copy's path is built as folder plus the saveAs name plus ".rpt", matching how
        // first.rpt was named.
        String copy = new File(folder, "second.rpt").getPath();
        out.println("Saved as " + copy);

        ReportClientDocument reopened = new ReportClientDocument();
        // The copy is opened after the original is closed, so what is listed is what the save
        // kept.
        reopened.open(copy, 0);
        out.println("Opened " + reopened.displayName());
        listContents(reopened);
        return reopened;
    }

    /**
     * A new report whose report header holds one text object, saved in the folder as first.rpt.
     */
    static String makeReport(File folder) throws Exception
    {
        // The report is created with Locale.US, so it does not depend on the locale of the machine
        // it runs on.
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = report.getReportDefinition();
        report.executeCommand(InsertTextCommand.createText(report, definition.getArea(0), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Made by the engine", AlignmentType.LEFT, "Title"));
        // The file name first.rpt is fixed, so a second run into the same folder writes over it.
        String path = new File(folder, "first.rpt").getPath();
        report.saveToFile(path);
        return path;
    }

    /**
     * Each area with its sections, each section with its objects, then the parameters.
     */
    void listContents(ReportClientDocument document) throws Exception
    {
        // The SDK collections hand back plain Objects, so each area, section and object is cast
        // before use.
        for (Object eachArea : document.getReportDefController().getReportDefinition().getAreas())
        {
            IArea area = (IArea) eachArea;
            out.println("  Area " + area.getName() + " (" + area.getKind() + ")");
            for (Object eachSection : area.getSections())
            {
                ISection section = (ISection) eachSection;
                out.println("    Section " + section.getName());
                for (Object eachObject : section.getReportObjects())
                {
                    IReportObject object = (IReportObject) eachObject;
                    // Only text objects get their text appended, in quotes. Any other kind prints
                    // just its kind and name.
                    String text = object instanceof ITextObject ? " \"" + ((ITextObject) object).getText() + "\"" : "";
                    out.println("      " + object.getKind() + " " + object.getName() + text);
                }
            }
        }
        // Parameters are listed after all areas, so Region shows at the end of the copy's listing.
        for (Object each : document.getDataDefController().getDataDefinition().getParameterFields())
            out.println("  Parameter " + ((IParameterField) each).getName());
    }
}
