package com.dranetor.reports.dataengine;

/** The record a report-part formatter stands on. */
public interface DataRecord
{
    /** The group name (print-order section code) of the section instance the record stands on. */
    com.dranetor.reports.reportdefinition.GroupName getCurrentGroupName();

    ReportPartData getData();

    /** A disabled record gives no report part. */
    boolean isDisabled();
}
