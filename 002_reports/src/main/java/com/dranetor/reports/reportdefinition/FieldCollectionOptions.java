package com.dranetor.reports.reportdefinition;

/**
 * What collecting the fields a field or report refers to takes in. The default takes in
 * everything: operands, summaries, groups and constants, also through running totals.
 */
public class FieldCollectionOptions
{
    public boolean formulasOnly = false;
    public boolean includeOperands = true;
    public boolean includeSummaries = true;
    public boolean includeGroups = true;
    public boolean includeConstants = true;
    public boolean recurseIntoRunningTotals = true;

    public static FieldCollectionOptions createDefault()
    {
        return new FieldCollectionOptions();
    }
}
