package com.dranetor.reports.saveddata.format;

/** Where a saved record is: its batch and its number within the batch. */
public interface RecordLocator
{
    int getBatchNumber();

    int getRecordNumber();
}
