package com.dranetor.reports.reportdefinition;

/** Visits the sections of a report (ReportDefinition.visitSections); returning false stops the visit. */
public interface SectionVisitor
{
    boolean visit(ReportSection section, Object state);
}
