/*
 * Finds the saved-data handler behind a display-name source and wraps it in a snapshot. A nested
 * section cursor is unwrapped recursively to its root until a SavedDataSource is reached.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.saveddata.SavedDataHandler;
import com.dranetor.reports.saveddata.format.SavedDataSnapshot;

public class DataSources
{
    private static SavedDataHandler getDataStore(DisplayNameSource ds) {
        if (ds instanceof SavedDataSource) {
            return ((SavedDataSource)ds).getSavedRecords();
        }
        if (ds instanceof NestedSectionCursor) {
            NestedSectionCursor nc = (NestedSectionCursor)ds;
            return getDataStore(nc.getRoot());
        }
        // Any source that is neither kind, including a nested cursor whose root is neither kind,
        // ends here.
        throw new IllegalArgumentException("Programming error, unsupported data source type!");
    }

    public static SavedDataSnapshot createSavedData(DisplayNameSource ds) {
        return SavedDataSnapshot.create(getDataStore(ds));
    }
}
