/*
 * Exercises the client's print output controller on two reports. A minimal engine report with one
 * text object is exported in the report format and loaded again. The fixture's grouped orders
 * report is exported to PDF, RTF and separated values, and the exported text is searched for each
 * row and each region total. A third test stores separated-values export options, saves and
 * reopens the document through ReportDataFixture.reopenAs, and reads the options back. Every test
 * closes its client document in a finally block, and TemporaryFolder holds the files written.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export through the print output controller: to the report format the report file comes back;
 * to PDF, RTF and separated values the rows of the report's data, grouped and totalled.
 */
public class ExportJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportFormatGivesTheReportFile() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // A single text object named Title in area 0, so the exported copy should hold exactly one
        // object there.
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(0), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Exported", AlignmentType.LEFT, "Title"));
        String path = new File(folder.getRoot(), "export.rpt").getPath();
        report.saveToFile(path);
        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            // The stream is copied to a file because FileReportLoader loads by path;
            // REPLACE_EXISTING is needed because newFile has already created the empty target
            // file.
            InputStream exported = document.getPrintOutputController().export(ReportExportFormat.crystalReports);
            File copy = folder.newFile("exported.rpt");
            Files.copy(exported, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ReportDocument loaded = new FileReportLoader().loadReport(copy.getPath(), Locale.US, 0);
            assertEquals(1, loaded.getReportDefinition().getArea(0).getObjectCount());
            assertEquals("Title", loaded.getReportDefinition().findObjectByName("Title").getName());
        }
        finally
        {
            document.close();
        }
    }

    @Test
    public void pagesAndRecordsShowTheRowsGroupedAndTotalled() throws Exception
    {
        ReportClientDocument document = new ReportClientDocument();
        document.open(ReportDataFixture.makeReport(folder.getRoot()), 0);
        try
        {
            // bytes drains the whole export stream before PdfReader parses it; PdfReader numbers
            // pages from 1, hence the loop bounds.
            PdfReader pdf = new PdfReader(ReportDataFixture.bytes(document.getPrintOutputController().export(ReportExportFormat.PDF)));
            String pdfText = "";
            for (int page = 1; page <= pdf.getNumberOfPages(); page++)
                pdfText += new PdfTextExtractor(pdf).getTextFromPage(page);
            // US-ASCII is enough to check the RTF header and to find the plain digits and ASCII
            // names.
            String rtf = new String(ReportDataFixture.bytes(document.getPrintOutputController().export(ReportExportFormat.RTF)), "US-ASCII");
            assertTrue(rtf, rtf.startsWith("{\\rtf1"));
            for (String text : new String[] { pdfText, rtf })
            {
                for (Object[] row : ReportDataFixture.ROWS)
                    assertTrue(text, text.contains((String) row[2]) && text.contains(String.format(Locale.US, "%.2f", row[3])));
                for (double total : ReportDataFixture.REGION_TOTALS)
                    assertTrue(text, text.contains(String.format(Locale.US, "%.2f", total)));
            }

            // one line for each row, in the group order (North, South, West), the values as the report shows them
            String[] lines = new String(ReportDataFixture.bytes(document.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)), "UTF-8")
                    .split("\r\n");
            // Splitting on CRLF must give one line per row with no header line. North holds rows 0
            // and 1 and South holds rows 2 and 3, which puts West's only row at index 4.
            assertEquals(ReportDataFixture.ROWS.length, lines.length);
            assertEquals("\"1.00\",\"North\",\"Alice\",\"120.50\"", lines[0]);
            assertEquals("\"4.00\",\"West\",\"Erin\",\"42.10\"", lines[4]);
        }
        finally
        {
            document.close();
        }
    }

    @Test
    public void savedExportOptionsComeBackAfterReopen() throws Exception
    {
        ReportClientDocument document = new ReportClientDocument();
        document.open(ReportDataFixture.makeReport(folder.getRoot()), 0);
        CharacterSeparatedValuesExportFormatOptions options = new CharacterSeparatedValuesExportFormatOptions();
        // Only the separator and date formatting are set; the delimiter checked later keeps its
        // default, expected to be a double quote.
        options.setSeparator(";");
        options.setPreserveDateFormatting(true);
        document.setSavedExportOptions(ReportExportFormat.characterSeparatedValues, options);
        // reopenAs closes the first document and returns a new one, so the variable is reassigned
        // and only the new document is closed in finally.
        document = ReportDataFixture.reopenAs(document, folder.getRoot(), "options");
        try
        {
            CharacterSeparatedValuesExportFormatOptions saved = (CharacterSeparatedValuesExportFormatOptions) document.getSavedExportOptions(ReportExportFormat.characterSeparatedValues);
            assertEquals(";", saved.getSeparator());
            assertEquals("\"", saved.getDelimiter());
            assertTrue(saved.getPreserveDateFormatting());
        }
        finally
        {
            document.close();
        }
    }
}
