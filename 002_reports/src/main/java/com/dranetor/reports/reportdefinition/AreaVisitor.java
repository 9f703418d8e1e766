package com.dranetor.reports.reportdefinition;

/** Visits the areas of a report (ReportDefinition.visitAreas); returning false stops the visit. */
public interface AreaVisitor
{
    boolean visit(Area area, Object state);
}
