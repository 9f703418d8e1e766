package com.dranetor.reports.exporters.format.report.crystalreports;

import com.dranetor.reports.exporting.DocumentFormatExporter;
import com.dranetor.reports.exporting.FormatExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.IReportContentModeller;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.util.Properties;

/**
 * The export to the engine's own report format (identifier xcr, one format, xcr.0): the report is
 * saved, with any saved data, as a report file of the destination.
 */
public class CRExporter implements IExportFormat
{
    public String getExporterIdentifier()
    {
        return "xcr";
    }

    public int getFormatCount()
    {
        return 1;
    }

    public IFormatExporterFactory getFormatterFactory(int index)
    {
        if (index != 0)
            return null;
        return new FormatExporter.Factory(getExporterIdentifier(), 0) {
            public IFormatExporter createExporter(Properties properties)
            {
                return new ReportFileExporter();
            }
        };
    }

    /** Saves the report into a new .rpt file of the destination. */
    private static class ReportFileExporter extends DocumentFormatExporter
    {
        public void exportContent(IReportContentModeller modeller) throws ExportException
        {
            if (!modeller.saveDocument(destination.createFile(".rpt").getPath()))
                throw new ExportException();
        }

        public void finish(boolean failed)
        {
        }
    }
}
