package com.dranetor.reports.reportdefinition;

/** A summary field known by an id within its report (group sorts find their summary by it). */
public interface IdentifiedSummary
{
    int getSummaryId();
}
