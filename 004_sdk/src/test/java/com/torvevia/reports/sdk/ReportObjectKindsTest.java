/*
 * Adds report objects through the controllers of a client document, one kind or pair of kinds per
 * test: fields, box and line, charts, a cross-tab, pictures and subreports. Each test checks the
 * objects on the live definition and again after a save and reopen. The @Before method builds
 * first.rpt with the formulas Region, Year and Amount and opens it. The helpers build fields,
 * drawings, groups and summaries, and they look up formula fields in the current document.
 * checkNowAndAfterReopen runs one check twice; because find and section read the document field on
 * every call, the second run sees copy.rpt, which reopen has swapped in.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ISubreportClientDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartStyleSubtype;
import com.dranetor.sdk.occa.report.definition.ChartStyleType;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.DrawingObject;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IChartStyle;
import com.dranetor.sdk.occa.report.definition.IChartTextOptions;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.LineObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.ReportObject;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each kind of report object a library user adds through the client document and the report
 * server of this process, read back from the client's report definition and again after saving
 * under a new name and opening the copy.
 */
public class ReportObjectKindsTest
{
    /**
     * A per-test folder for first.rpt, copy.rpt and the files that some tests write.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open before each test and replaced by reopen; the helpers read it at call time.
     */
    private ReportClientDocument document;

    @After
    public void close() throws Exception
    {
        // The field is null when open failed, or when reopen stopped between the old and the new
        // document.
        if (document != null)
            document.close();
    }

    @Test
    public void fieldObjectsShowAFormulaAndAParameter() throws Exception
    {
        ParameterField region = new ParameterField();
        region.setName("Region");
        region.setType(FieldValueType.stringField);
        region.setParameterType(ParameterFieldType.reportParameter);
        region.setReportName("");
        // The parameter is added first, so the field object for {?Region} has a parameter to show;
        // an empty report name marks the main report.
        document.getDataDefController().getParameterFieldController().add(region);
        // Both field objects go into the first section of area 2, at left 0 and 2000. Each is 1800
        // wide, so they span 0 to 1800 and 2000 to 3800 without overlapping.
        add(field("Amount", "{@Amount}", FieldValueType.numberField, 0), 2);
        add(field("RegionValue", "{?Region}", FieldValueType.stringField, 2000), 2);

        checkNowAndAfterReopen(() -> {
            assertEquals("{@Amount}", ((IFieldObject) find(2, "Amount", ReportObjectKind.field)).getDataSourceName());
            IFieldObject shown = (IFieldObject) find(2, "RegionValue", ReportObjectKind.field);
            assertEquals("{?Region}", shown.getDataSourceName());
            assertEquals(FieldValueType.stringField, shown.getFieldValueType());
            assertEquals(2000, shown.getLeft());
        });
    }

    @Test
    public void fieldObjectAddedByFieldNameAloneHasAValidFont() throws Exception
    {
        // Only a formula form is given, and the controller builds and places the field object; the
        // check reads it as the first object of area 2's first section.
        document.getReportDefController().getReportObjectController().add("{@Year}");

        checkNowAndAfterReopen(() -> {
            IFieldObject shown = (IFieldObject) section(2).getReportObjects().get(0);
            assertEquals("{@Year}", shown.getDataSourceName());
            // The test never sets this font, so a positive size shows that the controller supplied
            // one.
            assertTrue(shown.getFontColor().getIFont().getSize() > 0);
        });
    }

    @Test
    public void fieldObjectKeepsAHalfPointFontSize() throws Exception
    {
        FieldObject amount = field("Amount", "{@Amount}", FieldValueType.numberField, 0);
        // 10.5 is exact in binary floating point, so the assertion can use a delta of 0.
        amount.getFontColor().getIFont().setSize(10.5f);
        add(amount, 2);

        checkNowAndAfterReopen(() -> assertEquals(10.5, ((IFieldObject) find(2, "Amount", ReportObjectKind.field)).getFontColor().getIFont().getSize(), 0));
    }

    @Test
    public void boxAndLineAreDrawnInTheirSection() throws Exception
    {
        // This section name is given as the end section of both drawings, so each one starts and
        // ends in the same section.
        String details = section(2).getName();
        // The box runs from (100,50) to (3000,250), giving width 2900 and height 200. The line has
        // top and bottom both at 280, so its height is 0.
        add(drawing(new BoxObject(), "Frame", details, 100, 50, 3000, 250), 2);
        add(drawing(new LineObject(), "Rule", details, 100, 280, 3000, 280), 2);

        checkNowAndAfterReopen(() -> {
            IBoxObject box = (IBoxObject) find(2, "Frame", ReportObjectKind.box);
            assertEquals(3000, box.getRight());
            assertEquals(250, box.getBottom());
            assertEquals(details, box.getEndSectionName());
            IDrawingObject line = (IDrawingObject) find(2, "Rule", ReportObjectKind.line);
            assertEquals(100, line.getLeft());
            assertEquals(280, line.getBottom());
            assertEquals(Color.BLUE, line.getLineColor());
            assertEquals(LineStyle.dashedLine, line.getLineStyle());
        });
    }

    @Test
    public void chartSummarizesAmountByRegion() throws Exception
    {
        ChartObject chart = new ChartObject();
        chart.setName("AmountByRegion");
        place(chart, 0, 0, 4000, 2000);
        chart.setChartReportArea(AreaSectionKind.reportHeader);
        IChartTextOptions text = chart.getChartStyle().getTextOptions();
        // Every text font of the chart style, nine in all, is set to Arial 10 in black.
        IFontColor[] fonts = { text.getDataLabelFont(), text.getDataTitleFont(), text.getFootnoteFont(), text.getGroupLabelFont(),
                text.getGroupTitleFont(), text.getLegendFont(), text.getSeriesTitleFont(), text.getSubtitleFont(), text.getTitleFont() };
        for (int i = 0; i < fonts.length; i++)
            arial(fonts[i]);
        // A detail chart grouped on change of group, with one ascending group on {@Region} and one
        // sum of {@Amount} as its data.
        chart.getChartDefinition().setChartType(ChartType.detail);
        chart.getChartDefinition().setGroupType(ChartGroupType.onChangeOfGroup);
        chart.getChartDefinition().getGroups().add(condition("{@Region}"));
        chart.getChartDefinition().getDataFields().add(sum("{@Amount}"));
        // The chart is added through the report definition controller with only the area set
        // above, not a section; the check finds it in area 0's first section.
        document.getReportDefController().addChartObject(chart);

        checkNowAndAfterReopen(() -> {
            IChartDefinition definition = ((IChartObject) find(0, "AmountByRegion", ReportObjectKind.chart)).getChartDefinition();
            assertEquals(ChartType.detail, definition.getChartType());
            assertEquals(1, definition.getGroups().size());
            assertEquals(1, definition.getDataFields().size());
            assertEquals("{@Region}", definition.getGroups().getGridCondition(0).getGroup().getConditionField().getFormulaForm());
            ISummaryField amount = (ISummaryField) definition.getDataFields().getField(0);
            assertEquals(SummaryOperation.sum, amount.getOperation());
            assertEquals("{@Amount}", amount.getSummarizedField().getFormulaForm());
        });
    }

    @Test
    public void chartKeepsItsTypeAndTitleAndCanBeChangedAfterReopen() throws Exception
    {
        ChartObject chart = new ChartObject();
        chart.setName("Shares");
        place(chart, 0, 0, 4000, 2000);
        chart.setChartReportArea(AreaSectionKind.reportHeader);
        chart.getChartStyle().setType(ChartStyleType.bar);
        chart.getChartDefinition().setChartType(ChartType.detail);
        chart.getChartDefinition().setGroupType(ChartGroupType.onChangeOfGroup);
        chart.getChartDefinition().getGroups().add(condition("{@Region}"));
        chart.getChartDefinition().getDataFields().add(sum("{@Amount}"));
        document.getReportDefController().addChartObject(chart);
        // The chart is restyled to a pie with a title before the first check, so both runs see the
        // modified chart and not the bar it was added as.
        restyle(ChartStyleType.pie, ChartStyleSubtype.pie, "Amount by region");

        checkNowAndAfterReopen(() -> {
            IChartStyle style = ((IChartObject) find(0, "Shares", ReportObjectKind.chart)).getChartStyle();
            assertEquals(ChartStyleType.pie, style.getType());
            assertEquals("Amount by region", style.getTextOptions().getTitle());
            // Restyle set the title font size to 14; it is compared here with a delta of 0.
            assertEquals(14, style.getTextOptions().getTitleFont().getIFont().getSize(), 0);
        });
        // A second restyle runs against the reopened copy, showing that a chart read back from
        // file can still be modified.
        restyle(ChartStyleType.line, ChartStyleSubtype.line, "Amounts");
        assertEquals(ChartStyleType.line, ((IChartObject) find(0, "Shares", ReportObjectKind.chart)).getChartStyle().getType());
    }

    private void restyle(ChartStyleType type, ChartStyleSubtype subtype, String title) throws Exception
    {
        // old is looked up in the current document, deep-cloned and edited on the clone, and both
        // are passed to modify.
        IChartObject old = (IChartObject) find(0, "Shares", ReportObjectKind.chart);
        IChartObject changed = (IChartObject) ((IClone) old).clone(true);
        changed.getChartStyle().setType(type);
        changed.getChartStyle().setSubtype(subtype);
        changed.getChartStyle().getTextOptions().setTitle(title);
        // Setting the size edits the font object held inside the clone.
        changed.getChartStyle().getTextOptions().getTitleFont().getIFont().setSize(14);
        document.getReportDefController().getReportObjectController().modify(old, changed);
    }

    @Test
    public void crossTabSummarizesAmountByRegionAndYear() throws Exception
    {
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.setName("AmountGrid");
        // Placed at (0,400), 4000 wide by 1200 high, in area 0's first section.
        place(crossTab, 0, 400, 4000, 1200);
        // Row groups take {@Region}, column groups take {@Year}, and one summary sums {@Amount};
        // condition and sum look the fields up in the current document.
        crossTab.getCrossTabDefinition().getRowGroups().add(condition("{@Region}"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(condition("{@Year}"));
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(sum("{@Amount}"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
        add(crossTab, 0);

        checkNowAndAfterReopen(() -> {
            ICrossTabDefinition definition = ((ICrossTabObject) find(0, "AmountGrid", ReportObjectKind.crosstab)).getCrossTabDefinition();
            assertEquals(1, definition.getRowGroups().size());
            assertEquals("{@Region}", definition.getRowGroups().getGridCondition(0).getGroup().getConditionField().getFormulaForm());
            assertEquals("{@Year}", definition.getColumnGroups().getGridCondition(0).getGroup().getConditionField().getFormulaForm());
            ISummaryField amount = (ISummaryField) definition.getSummaryFields().getSummary(0).getSummaryField();
            assertEquals(SummaryOperation.sum, amount.getOperation());
            assertEquals("{@Amount}", amount.getSummarizedField().getFormulaForm());
        });
    }

    @Test
    public void picturesAddedAndImportedKeepTheirImages() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 RGB image, written as PNG bytes and embedded directly as picture data.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        PictureObject picture = new PictureObject();
        picture.setName("Logo");
        picture.setPictureData(new ByteArray(png.toByteArray()));
        // The original size and the placed size are both 60 by 45, with the picture at left 200.
        picture.setOriginalWidth(60);
        picture.setOriginalHeight(45);
        place(picture, 200, 0, 60, 45);
        add(picture, 0);
        File file = folder.newFile("stamp.png");
        // A second image, 5 by 2, goes to a file and is imported at (1000,50) into area 0's first
        // section. Its name is taken from the returned object because the test never sets one.
        ImageIO.write(new BufferedImage(5, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        String stamp = document.getReportDefController().getReportObjectController().importPicture(file.getPath(), section(0), 1000, 50).getName();

        checkNowAndAfterReopen(() -> {
            IPictureObject logo = (IPictureObject) find(0, "Logo", ReportObjectKind.picture);
            assertEquals(200, logo.getLeft());
            // The two images differ in size, so matching sizes show that each object kept its own
            // data.
            assertArrayEquals(new int[] { 4, 3 }, imageSize(logo.getPictureData().getBytes()));
            IPictureObject imported = (IPictureObject) find(0, stamp, ReportObjectKind.picture);
            assertEquals(1000, imported.getLeft());
            assertArrayEquals(new int[] { 5, 2 }, imageSize(imported.getPictureData().getBytes()));
        });
    }

    @Test
    public void subreportsAddedAndImportedOpenTheirOwnDocuments() throws Exception
    {
        ReportDocument source = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        source.executeCommand(NewFormulaCommand.createNewFormulaCommand(source, "Total", "7",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        String sourcePath = new File(folder.getRoot(), "source.rpt").getPath();
        source.saveToFile(sourcePath);
        // Pairs of subreport name and file: the add call uses only the first name, and the import
        // call uses the second name with source.rpt.
        String[][] subreports = { { "Blank", "" }, { "Imported", sourcePath } };
        // Blank is created empty at (0,0), and Imported is taken from source.rpt at (3000,0); both
        // are 2500 by 400 in area 2's first section.
        document.getSubreportController().add(subreports[0][0], section(2), 0, 0, 2500, 400);
        document.getSubreportController().importSubreport(subreports[1][0], sourcePath, section(2), 3000, 0, 2500, 400);

        checkNowAndAfterReopen(() -> {
            for (int i = 0; i < subreports.length; i++)
            {
                ISubreportObject shown = null;
                // Takes the object whose subreport name matches; if none does, shown stays null
                // and getKind fails the check.
                for (Object each : section(2).getReportObjects())
                    if (each instanceof ISubreportObject && subreports[i][0].equals(((ISubreportObject) each).getSubreportName()))
                        shown = (ISubreportObject) each;
                assertEquals(ReportObjectKind.subreport, shown.getKind());
                // Each subreport name opens its own client document through the subreport
                // controller.
                ISubreportClientDocument own = document.getSubreportController().getSubreport(subreports[i][0]);
                // a subreport has no page header and footer
                assertEquals(3, own.getReportDefController().getReportDefinition().getAreas().size());
                assertEquals(AreaSectionKind.detail, ((IArea) own.getReportDefController().getReportDefinition().getAreas().get(1)).getKind());
            }
            // Only Imported carries the Total formula, which comes from source.rpt.
            assertEquals("Total", ((IFormulaField) document.getSubreportController().getSubreport("Imported").getDataDefController()
                    .findFieldByFormulaForm("{@Total}")).getName());
        });
        // Walks an array of the section's objects, so removals through the controller do not
        // change the sequence being iterated.
        for (Object each : section(2).getReportObjects().toArray())
            if (each instanceof ISubreportObject)
                document.getReportDefController().getReportObjectController().remove((IReportObject) each);
        // No subreport objects remain in the live document.
        assertEquals(0, document.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.subreport).size());
        // the removed objects' documents went with them: the saved copy opens and holds no subreport
        reopen();
        assertEquals(0, document.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.subreport).size());
        // Asking for Blank by name must throw ReportSDKException; reaching fail means the
        // subreport was still there.
        try
        {
            document.getSubreportController().getSubreport("Blank");
            fail();
        }
        catch (ReportSDKException expected)
        {
        }
    }

    /**
     * Opens, through the client, a report the engine made with the formulas Region, Year and Amount.
     */
    @Before
    public void open() throws Exception
    {
        // Runs before every test, so each test starts from a freshly built first.rpt opened by the
        // client.
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // Region is a string formula, and Year and Amount are numbers; the tests use them as
        // group, column and summed fields.
        String[][] formulas = { { "Region", "\"North\"" }, { "Year", "2024" }, { "Amount", "12.5" } };
        for (int i = 0; i < formulas.length; i++)
            report.executeCommand(NewFormulaCommand.createNewFormulaCommand(report, formulas[i][0], formulas[i][1],
                    FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        String path = new File(folder.getRoot(), "first.rpt").getPath();
        report.saveToFile(path);
        document = new ReportClientDocument();
        document.open(path, 0);
    }

    /**
     * Lets the check lambdas throw checked exceptions, which Runnable would not allow.
     */
    private interface Check
    {
        void run() throws Exception;
    }

    /** Runs the check on the client's report definition, then again on copy.rpt opened in its place. */
    private void checkNowAndAfterReopen(Check check) throws Exception
    {
        // The check reaches the document field through the helpers, so once reopen replaces the
        // field, the second run inspects copy.rpt.
        check.run();
        reopen();
        check.run();
    }

    /**
     * Saves the document as copy.rpt, closes it and opens the copy in its place.
     */
    private void reopen() throws Exception
    {
        // Clearing the field before reopenAs means that a failure there leaves the @After hook
        // with null rather than the document that was handed over.
        ReportClientDocument saved = document;
        document = null;
        document = ReportDataFixture.reopenAs(saved, folder.getRoot(), "copy");
    }

    private ISection section(int area) throws Exception
    {
        // area is the area's position in the report definition, and only the first section of each
        // area is used.
        return (ISection) ((IArea) document.getReportDefController().getReportDefinition().getAreas().get(area)).getSections().get(0);
    }

    private void add(IReportObject object, int area) throws Exception
    {
        // Adds the object to the first section of the area, passing -1 as the index.
        document.getReportDefController().getReportObjectController().add(object, section(area), -1);
    }

    /** The object of that name in the first section of the area, checked to be of that kind. */
    private IReportObject find(int area, String name, ReportObjectKind kind) throws Exception
    {
        // Compares names exactly, checks the kind of the first match and returns it, and throws an
        // AssertionError naming the section when nothing matches.
        for (Object each : section(area).getReportObjects())
            if (name.equals(((IReportObject) each).getName()))
            {
                assertEquals(kind, ((IReportObject) each).getKind());
                return (IReportObject) each;
            }
        throw new AssertionError(name + " is not in " + section(area).getName());
    }

    private static void place(ReportObject object, int left, int top, int width, int height)
    {
        object.setLeft(left);
        object.setTop(top);
        object.setWidth(width);
        object.setHeight(height);
    }

    private static FieldObject field(String name, String source, FieldValueType type, int left)
    {
        FieldObject field = new FieldObject();
        field.setName(name);
        field.setDataSourceName(source);
        field.setFieldValueType(type);
        // Every field object is 1800 by 250 at top 0, and its default font is replaced with Arial
        // 10 in black.
        place(field, left, 0, 1800, 250);
        arial(field.getFontColor());
        return field;
    }

    private static void arial(IFontColor fontColor)
    {
        // A new Font is set in place of the one held, rather than editing the existing one.
        Font font = new Font();
        font.setName("Arial");
        font.setSize(10);
        fontColor.setIFont(font);
        fontColor.setColor(Color.BLACK);
    }

    /** Width and height of picture data: an image file, or a bitmap without its file header as the engine keeps it. */
    private static int[] imageSize(byte[] data) throws Exception
    {
        // ImageIO.read returns null for data it has no reader for, so the engine's headerless
        // bitmap falls through to the manual read below.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image != null)
            return new int[] { image.getWidth(), image.getHeight() };
        // A bitmap info header is little-endian, with the width at offset 4 and the height at
        // offset 8. The height is negative when rows are stored top-down, hence the absolute
        // value.
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new int[] { header.getInt(4), Math.abs(header.getInt(8)) };
    }

    private static DrawingObject drawing(DrawingObject drawing, String name, String section, int left, int top, int right, int bottom)
    {
        drawing.setName(name);
        drawing.setEndSectionName(section);
        // Width and height come from the corners, for example 3000 - 100 = 2900 wide; right and
        // bottom are also set explicitly after this.
        place(drawing, left, top, right - left, bottom - top);
        drawing.setRight(right);
        drawing.setBottom(bottom);
        // All drawings share line thickness 20, a dashed style and blue, and the box-and-line test
        // checks these on the line.
        drawing.setLineThickness(20);
        drawing.setLineStyle(LineStyle.dashedLine);
        drawing.setLineColor(Color.BLUE);
        return drawing;
    }

    private IField formula(String formulaForm) throws Exception
    {
        // The field is looked up in the current document, so groups and summaries built with it
        // belong to the document they are added to.
        return document.getDataDefController().findFieldByFormulaForm(formulaForm);
    }

    private GridCondition condition(String formulaForm) throws Exception
    {
        // The group and its ascending sort share the same condition field.
        Group group = new Group();
        group.setConditionField(formula(formulaForm));
        Sort sort = new Sort();
        sort.setSortField(group.getConditionField());
        sort.setDirection(SortDirection.ascendingOrder);
        GridCondition condition = new GridCondition();
        condition.setGroup(group);
        condition.setSort(sort);
        return condition;
    }

    private SummaryField sum(String formulaForm) throws Exception
    {
        SummaryField summary = new SummaryField();
        // A sum over the formula field found in the current document.
        summary.setOperation(SummaryOperation.sum);
        summary.setSummarizedField(formula(formulaForm));
        return summary;
    }
}
