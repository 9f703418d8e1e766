/*
 * Makes design edits through a client document opened over a report the engine built, then checks
 * that each edit survives a save and reopen. Every test calls open, which writes first.rpt with a
 * Total formula. The test then makes one kind of change and calls reopen, which swaps the document
 * field for a copy saved as second.rpt. The assertions run against that reopened model. The
 * helpers and the @After hook share the document field, and the hook closes whatever document the
 * field holds when the test ends.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.application.ReportSectionController;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Design jobs a library user does through a client document and the report server of this
 * process, each read back from the client's model after the document is saved under a new name
 * and opened again.
 */
public class ReportDesignJobsTest
{
    /**
     * Gives each test its own folder, so the first.rpt and second.rpt of one test never meet those
     * of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The current client document: open sets it, reopen replaces it, and close releases it after
     * each test.
     */
    private ReportClientDocument document;

    @After
    public void close() throws Exception
    {
        // The field is null when a test failed before open finished, or when reopen stopped
        // between the old and the new document.
        if (document != null)
            document.close();
    }

    @Test
    public void sectionIsAddedAndResized() throws Exception
    {
        open();
        IArea header = area(0);
        Section section = new Section();
        section.setName("ExtraHeader");
        section.setKind(AreaSectionKind.reportHeader);
        // This height is overwritten with 800 below, so the final assertion shows that
        // setSectionProperty took effect rather than the initial value.
        section.setHeight(500);
        // the client offers adding and resizing a section only inside its package
        sections("add", ISection.class, IArea.class, int.class).invoke(sections(), section, header, Integer.valueOf(-1));
        sections("setSectionProperty", ISection.class, String.class, Integer.class).invoke(sections(), section, "Height", Integer.valueOf(800));
        reopen();
        // The area is fetched again because the earlier reference belongs to the document that
        // reopen replaced.
        header = area(0);
        // The header started with one section, and an index of -1 put the new one after it, so it
        // is the second of two, at index 1.
        assertEquals(2, header.getSections().size());
        ISection added = (ISection) header.getSections().get(1);
        assertEquals("ExtraHeader", added.getName());
        assertEquals(800, added.getHeight());
    }

    @Test
    public void recordSelectionIsSet() throws Exception
    {
        open();
        document.setRecordSelectionFormula("1 = 1");
        reopen();
        assertEquals("1 = 1", document.getRecordSelectionFormula());
        // Setting the record selection leaves the group selection untouched: its text is still
        // null after reopening.
        assertNull(document.getDataDefController().getDataDefinition().getGroupFilter().getText());
    }

    @Test
    public void formulaIsRenamed() throws Exception
    {
        open();
        IField total = document.getDataDefController().findFieldByFormulaForm("{@Total}");
        // Renaming changes the formula form from {@Total} to {@Sum}.
        document.getDataDefController().modifyFieldName(total, "Sum");
        reopen();
        assertNull(document.getDataDefController().findFieldByFormulaForm("{@Total}"));
        assertNotNull(document.getDataDefController().findFieldByFormulaForm("{@Sum}"));
        // each formula comes once
        assertEquals(1, document.getDataDefController().getDataDefinition().getFormulaFields().size());
    }

    @Test
    public void optionsSummaryAndDesignerPropertiesAreModified() throws Exception
    {
        open();
        // The options are deep-cloned, edited on the clone and handed back whole through
        // modifyReportOptions; the summary info below follows the same clone-and-modify pattern.
        IReportOptions options = (IReportOptions) ((IClone) document.getReportOptions()).clone(true);
        // Each flag is inverted from its current value, so the check detects a change whatever
        // value the report started with.
        boolean distinct = !options.getEnableSelectDistinctRecords();
        boolean verify = !options.getEnableVerifyOnEveryPrint();
        options.setEnableSelectDistinctRecords(distinct);
        options.setEnableVerifyOnEveryPrint(verify);
        document.modifyReportOptions(options);
        ISummaryInfo summary = (ISummaryInfo) ((IClone) document.getReportDocument().getSummaryInfo()).clone(true);
        summary.setTitle("Sales by region");
        summary.setAuthor("Design test");
        document.modifySummaryInfo(summary);
        // Built from the current designer properties with one string key added, then written back
        // with the same null argument that was used to read them.
        PropertyBag designer = new PropertyBag(document.getDesignerProperties(null));
        designer.putStringValue("LinkingEditorLayout", "orders at 10,20");
        document.modifyDesignerProperties(designer, null);
        reopen();
        assertEquals(distinct, document.getReportOptions().getEnableSelectDistinctRecords());
        assertEquals(verify, document.getReportOptions().getEnableVerifyOnEveryPrint());
        assertEquals("orders at 10,20", document.getDesignerProperties(null).getStringValue("LinkingEditorLayout"));
        assertEquals("Sales by region", document.getReportDocument().getSummaryInfo().getTitle());
        assertEquals("Design test", document.getReportDocument().getSummaryInfo().getAuthor());
    }

    @Test
    public void parameterTakesDiscreteCurrentValue() throws Exception
    {
        open();
        ParameterField parameter = new ParameterField();
        parameter.setName("Region");
        parameter.setType(FieldValueType.stringField);
        parameter.setParameterType(ParameterFieldType.reportParameter);
        // An empty report name marks the main report, and setCurrentValue below finds the
        // parameter by that same empty name plus the parameter name.
        parameter.setReportName("");
        parameter.setAllowCustomCurrentValues(true);
        document.getDataDefController().getParameterFieldController().add(parameter);
        document.getDataDefController().getParameterFieldController().setCurrentValue("", "Region", "North");
        reopen();
        // Region is the only parameter, so it sits at index 0 and should hold exactly one discrete
        // current value, North.
        IParameterField region = (IParameterField) document.getDataDefController().getDataDefinition().getParameterFields().get(0);
        assertEquals(1, region.getCurrentValues().size());
        assertEquals("North", ((IParameterFieldDiscreteValue) region.getCurrentValues().get(0)).getValue());
    }

    /**
     * A new report of the engine with a formula Total, saved as first.rpt and opened as a client
     * document.
     */
    private void open() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        report.executeCommand(NewFormulaCommand.createNewFormulaCommand(report, "Total", "1 + 1",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        String path = new File(folder.getRoot(), "first.rpt").getPath();
        // saveToFile reports success as a boolean, and checking it makes a failed save stop the
        // test here rather than at open.
        assertTrue(report.saveToFile(path));
        document = new ReportClientDocument();
        document.open(path, 0);
    }

    /**
     * Saved as second.rpt in the same folder, closed and opened from that file.
     */
    private void reopen() throws Exception
    {
        // The field is cleared before reopenAs runs, so if reopenAs throws, the @After hook finds
        // null and leaves alone the document that was handed over.
        ReportClientDocument saved = document;
        document = null;
        document = ReportDataFixture.reopenAs(saved, folder.getRoot(), "second");
    }

    private IArea area(int index) throws Exception
    {
        // Areas are read from the current document on every call, so after reopen callers get the
        // reopened model.
        return (IArea) document.getReportDefController().getReportDefinition().getAreas().get(index);
    }

    private ReportSectionController sections() throws Exception
    {
        return document.getReportDefController().getReportSectionController();
    }

    /**
     * Looks up a non-public method declared on ReportSectionController itself, by name and exact
     * parameter types. getDeclaredMethod does not search supertypes, and setAccessible lets invoke
     * skip the access check.
     */
    private static Method sections(String name, Class... types) throws Exception
    {
        Method method = ReportSectionController.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }
}
