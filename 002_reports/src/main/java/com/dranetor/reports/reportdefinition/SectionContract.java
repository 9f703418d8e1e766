package com.dranetor.reports.reportdefinition;

/**
 * What a report object needs of the section that holds it: the report it belongs to. ReportSection
 * implements it; objects are built with one (ReportObject(SectionContract)).
 */
public interface SectionContract
{
    /** The report the section belongs to; null while the section has no area. */
    ReportDefinition getDocument();

    ReportDefinition getReportModel();
}
