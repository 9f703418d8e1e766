package com.dranetor.reports.reportdefinition;

/**
 * The range kinds of the parameters a run passes to the database: the main range are the
 * parameters of the tables (passed when the tables are refreshed), the alert range those of the
 * connection (set on the connection before the tables are refreshed).
 */
public final class ParameterRangeKind
{
    public static final RangeKind MAIN_RANGE = RangeKind.TABLE_PARAMETER;
    public static final RangeKind ALERT_RANGE = RangeKind.CONNECTION_PARAMETER;

    private ParameterRangeKind()
    {
    }
}
