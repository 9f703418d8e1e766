package com.dranetor.reports.reportdefinition;

/** The field mapping of a report (kept by its report definition). */
public class FieldMapper
{
    private final ReportDefinition reportDefinition;

    public FieldMapper(ReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }

    /**
     * The field mapping of a report with OLAP grids as stored. Such reports are neither written
     * (ReportDefinition asserts) nor read (it stops at the OLAP flag), so there is no stored form.
     */
    static FieldMapper read(com.dranetor.reports.common.serialization.RecordReader reader, ReportDefinition reportDefinition)
        throws com.dranetor.reports.common.ReportFileException
    {
        throw new com.dranetor.reports.common.ReportFileException(ReportDefinitionResources.getFactory(), "OlapGridsNotSupported");
    }
}
