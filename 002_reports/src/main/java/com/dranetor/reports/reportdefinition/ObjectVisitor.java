package com.dranetor.reports.reportdefinition;

/**
 * Visits the report objects of a report (ReportDefinition.visitObjects): visit returns false to
 * stop the walk.
 */
public interface ObjectVisitor
{
    boolean visit(ReportObject object, Object state);
}
