package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export through the print output controller: the engine finds its exporters by class name, and
 * none of them is part of the code, so every format ends with the handler's error.
 */
public class ExportJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportEndsWithTheMissingExporter() throws Exception
    {
        String path = new File(folder.getRoot(), "export.rpt").getPath();
        ReportDocument.create(DataSourceManagerFactory.create(), Locale.US).saveToFile(path);
        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            for (ReportExportFormat format : new ReportExportFormat[] { ReportExportFormat.PDF, ReportExportFormat.crystalReports })
            {
                try
                {
                    document.getPrintOutputController().export(format);
                    fail(format + " exported");
                }
                catch (ReportSDKException e)
                {
                    assertEquals("FailedToLoadExporter com.dranetor.reports.exporters.destination.disk.DiskExporter", e.getMessage().trim());
                }
            }
        }
        finally
        {
            document.close();
        }
    }
}
