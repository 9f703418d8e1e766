package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Base of the request handlers: a handler is made for the main document of a report and works,
 * request by request, on the document the request names (the main document for an empty name,
 * else the subreport of that name). The handlers name that selected document differently
 * (report, reportDocument, currentDocument, document, reportDef, reportDefinition, m_report,
 * reportContext); all of them always hold the same document.
 */
public abstract class ReportObjectHandler
{
    static Logger logger = Logger.getLogger(ReportObjectHandler.class);

    /** The main document the handler was made for. */
    protected final ReportDocument rootDocument;

    /** The locale of the main document. */
    protected final Locale locale;

    protected ReportDocument currentDocument;
    protected ReportDocument report;
    protected ReportDocument reportDocument;
    protected ReportDocument document;
    protected ReportDocument reportDef;
    protected ReportDocument reportDefinition;
    protected ReportDocument m_report;
    protected ReportDocument reportContext;

    protected ReportObjectHandler(ReportDocument rootDocument)
    {
        this.rootDocument = rootDocument;
        this.locale = rootDocument.getLocale();
        select(rootDocument);
    }

    private void select(ReportDocument selected)
    {
        currentDocument = selected;
        report = selected;
        reportDocument = selected;
        document = selected;
        reportDef = selected;
        reportDefinition = selected;
        m_report = selected;
        reportContext = selected;
    }

    /**
     * Selects the document a request names: null or "" is the main document, any other name a
     * subreport of the main document (SubreportNotFound when there is none).
     */
    protected void validateName(String name) throws SdkException
    {
        if (name == null || name.length() == 0)
        {
            select(rootDocument);
            return;
        }
        ReportDocument subreport = findSubreport(name);
        if (subreport == null)
        {
            String[] args = { name };
            throw new SdkException(SdkMessages.getInstance(), "SubreportNotFound", args, -2147213275);
        }
        select(subreport);
    }

    /**
     * The subreport of the main document with this name (case-sensitive), or null.
     */
    protected ReportDocument findSubreport(String name)
    {
        return rootDocument.findSubDocument(name);
    }

    /**
     * The report object of the selected document with this name (case-insensitive);
     * ReportObjectNotFound when there is none.
     */
    protected ReportObjectBase findReportObject(String name) throws SdkException
    {
        Object found = name == null ? null : currentDocument.findNamedObject(name);
        if (!(found instanceof ReportObjectBase))
        {
            String[] args = { name };
            throw new SdkException(SdkMessages.getInstance(), "ReportObjectNotFound", args);
        }
        return (ReportObjectBase) found;
    }

    /**
     * Runs a command on the selected document; the document keeps it for undo.
     */
    protected void executeCommand(Command command) throws CrystalException
    {
        currentDocument.executeCommand(command);
    }
}
