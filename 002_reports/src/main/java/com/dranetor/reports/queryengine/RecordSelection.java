package com.dranetor.reports.queryengine;

/** A condition on the records a query reads, as an SQL WHERE condition. */
public class RecordSelection
{
    private final String condition;

    public RecordSelection(String condition)
    {
        this.condition = condition;
    }

    String getCondition()
    {
        return this.condition;
    }
}
