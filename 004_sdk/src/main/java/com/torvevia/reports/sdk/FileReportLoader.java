package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * The report loader used when none is set: opens the report file of that path with the engine
 * (ReportDocument.loadReport) and a new data provider, keeping the data saved with the report.
 */
public class FileReportLoader implements ReportLoader
{
    public ReportDocument loadReport(String reportName, Locale locale, int documentOptions) throws CrystalException
    {
        try
        {
            return ReportDocument.loadReport(reportName, OpenMode.READ_ONLY, false, DataSourceManagerFactory.create(), locale);
        }
        catch (FileNotFoundException e)
        {
            throw new SdkException(SdkMessages.getInstance(), "ReportNotFound", new Object[] { reportName }, e, -2147215356);
        }
    }
}
