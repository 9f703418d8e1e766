package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.queryengine.RecordField;

/**
 * Reads the values of some database fields record by record: add the fields, open, then moveNext
 * to each record and read the values.
 */
public interface BrowserInterface
{
    /** A discardable browser's records may be dropped once read; a browser read more than once is not. */
    void setDiscardable(boolean discardable);

    void addBrowseField(RecordField field) throws DataEngineException;

    /** The number of fields added (each one once). */
    int getBrowseFieldCount();

    RecordField getBrowseFieldAt(int index);

    void open() throws com.dranetor.reports.common.CrystalException;

    boolean moveNext() throws DataEngineException;

    FieldValue getFieldValue(RecordField field) throws DataEngineException;

    void close() throws DataEngineException;
}
