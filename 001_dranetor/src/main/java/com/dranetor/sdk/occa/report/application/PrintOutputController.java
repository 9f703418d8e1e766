package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;

import java.io.InputStream;

/**
 * The print options and output of a document, viewed through its report source.
 */
public class PrintOutputController extends BaseController
{
    private ReportSource reportSource;
    private IReportDocument reportDocument;

    void setReportSource(ReportSource reportSource)
    {
        this.reportSource = reportSource;
    }

    void setReportDocument(IReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }

    /**
     * The whole main report in the format, with the format's default options and the report's own
     * state (no state is sent with the request).
     */
    public InputStream export(ReportExportFormat format) throws ReportSDKException
    {
        ExportOptions options = new ExportOptions();
        options.setExportFormatType(format);
        return reportSource.export(options, new IRequestContext() {
            public IReportStateInfo getReportStateInfo()
            {
                return null;
            }

            public ISubreportRequestContext getSubreportRequestContext()
            {
                return null;
            }

            public ITotallerNodeID getTotallerNodeID()
            {
                return null;
            }
        });
    }
}
