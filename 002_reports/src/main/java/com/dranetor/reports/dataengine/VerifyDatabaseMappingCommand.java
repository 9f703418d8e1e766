package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.ReportTableVerifier;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Verifies the tables of a report, and of its subreports if asked, against their databases, each
 * with the field mapping given for it by report name ("" for the main report; no map, or no entry,
 * verifies unmapped). The verifiers of the reports whose tables or fields did not all match are kept
 * by report name.
 */
public class VerifyDatabaseMappingCommand extends DatabaseCommand
{
    private static final String commandName = "VerifyDatabaseMappingCommand";
    private final Map mappings;
    private final boolean withSubreports;
    private final Map feedback = new LinkedHashMap();

    private VerifyDatabaseMappingCommand(ReportDocument document, Map mappings, boolean withSubreports)
    {
        super(document, commandName);
        this.mappings = mappings;
        this.withSubreports = withSubreports;
    }

    public static Command create(ReportDocument document, Map mappings, boolean withSubreports)
    {
        return new VerifyDatabaseMappingCommand(document, mappings, withSubreports);
    }

    protected void verifyDatabase() throws CrystalException
    {
        this.feedback.clear();
        verify(document, "");
        if (this.withSubreports)
        {
            for (int i = 0; i < document.getSubDocumentCount(); i++)
            {
                ReportDocument subreport = document.getSubDocument(i);
                verify(subreport, subreport.getReportName());
            }
        }
    }

    private void verify(ReportDocument report, String reportName) throws CrystalException
    {
        MappingSpec mapping = this.mappings == null ? null : (MappingSpec) this.mappings.get(reportName);
        ReportTableVerifier verifier = ((DataSourceManager) report.getDocumentProvider()).verifyDatabaseWithMapping(mapping, false);
        if (!verifier.isVerified())
        {
            this.feedback.put(reportName, verifier);
        }
    }

    /** Whether every table and field verified matched (there is no feedback). */
    public boolean isDatabaseValid()
    {
        return this.feedback.isEmpty();
    }

    /** The verifiers (ReportTableVerifier) of the reports that did not match, by report name. */
    public Map getFeedback()
    {
        return this.feedback;
    }

    /** Not read-only: verifying may restructure the report's tables. */
    public boolean isReadOnly()
    {
        return false;
    }
}
