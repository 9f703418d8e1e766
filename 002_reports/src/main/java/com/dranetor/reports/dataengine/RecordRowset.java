package com.dranetor.reports.dataengine;

/** The rows of a browsed layout node that come from saved records. */
interface RecordRowset
{
    /** Whether the rows have been read. */
    boolean isPopulated();

    int getSavedRecordCount();
}
