package com.dranetor.reports.reportdefinition;

/**
 * The container an object is read into (ReportSection): objects pass it on to
 * ReportObject.loadFromStream, which takes a SectionContract, so it is one.
 */
public interface ReportContext3 extends SectionContract
{
}
