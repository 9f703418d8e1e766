package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.enums.ReportOption;

/**
 * The report-wide settings a report part changes while it is read or written: the report's
 * options and the file version of its document.
 */
public class ReportSettings
{
    private final ReportDefinition definition;

    ReportSettings(ReportDefinition definition)
    {
        this.definition = definition;
    }

    /** Switches a report option on or off (in the report's options). */
    public void setOption(ReportOption option, boolean on)
    {
        definition.getReportOptions().setOption(option, on);
    }

    /** Raises or clears a report flag (kept by the report definition). */
    public void setFlag(com.dranetor.reports.common.enums.ReportFlag flag, boolean on)
    {
        definition.setReportFlag(flag, on);
    }

    /** The context the report's formulas compile in (the document's formula client). */
    public ReportFormulaClient getFormulaEnvironment()
    {
        return definition.getDocument().getFormulaContext();
    }

    /** The file version of the report's document. */
    public FileVersion getFileVersion()
    {
        return definition.getDocument().getFileVersion();
    }

    /** The blob values of the report's data, kept by the document's provider (ReportLayoutNode). */
    public BlobCache getBlobCache()
    {
        return new BlobCache();
    }

    public final class BlobCache
    {
        /** The blob the provider holds for the query field; null when it holds none or cannot read it. */
        public com.dranetor.reports.common.value.BlobValue lookup(com.dranetor.reports.queryengine.RecordField field)
        {
            ReportLayoutNode provider = definition.getDocument().getDocumentProvider();
            if (!provider.hasBlob(field))
                return null;
            try
            {
                return provider.getBlob(field);
            }
            catch (com.dranetor.reports.common.ReportException e)
            {
                return null;
            }
        }
    }
}
