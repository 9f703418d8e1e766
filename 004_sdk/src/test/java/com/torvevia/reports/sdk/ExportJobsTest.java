package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export through the print output controller: to the report format the report file comes back;
 * a format whose exporter the engine does not hold ends with the handler's error.
 */
public class ExportJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportFormatGivesTheReportFileOtherFormatsAreMissing() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(0), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Exported", AlignmentType.LEFT, "Title"));
        String path = new File(folder.getRoot(), "export.rpt").getPath();
        report.saveToFile(path);
        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            InputStream exported = document.getPrintOutputController().export(ReportExportFormat.crystalReports);
            File copy = folder.newFile("exported.rpt");
            Files.copy(exported, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ReportDocument loaded = new FileReportLoader().loadReport(copy.getPath(), Locale.US, 0);
            assertEquals(1, loaded.getReportDefinition().getArea(0).getObjectCount());
            assertEquals("Title", loaded.getReportDefinition().findObjectByName("Title").getName());

            ReportExportFormat[] formats = { ReportExportFormat.PDF, ReportExportFormat.RTF };
            String[] exporters = { "xpdf", "xrtf" };
            for (int i = 0; i < formats.length; i++)
            {
                try
                {
                    document.getPrintOutputController().export(formats[i]);
                    fail(formats[i] + " exported");
                }
                catch (ReportSDKException e)
                {
                    assertEquals("The exporter " + exporters[i] + " could not be loaded.", e.getMessage());
                }
            }
        }
        finally
        {
            document.close();
        }
    }
}
