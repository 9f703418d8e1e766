package com.dranetor.reports.dataengine;

/** The record a report-part formatter stands on. */
public interface DataRecord
{
    /** The name of the innermost group the record belongs to. */
    String getCurrentGroupName();

    ReportPartData getData();

    /** A disabled record gives no report part. */
    boolean isDisabled();
}
