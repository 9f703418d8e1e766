package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** Failure while reading or writing the records and summaries saved with a report. */
public class SavedDataException extends ReportException {
    private static final long serialVersionUID = 1L;

    public SavedDataException(Throwable cause) {
        super(cause);
    }

    public SavedDataException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public SavedDataException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }
}
