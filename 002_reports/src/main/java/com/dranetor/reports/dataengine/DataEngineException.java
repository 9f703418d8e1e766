package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** Failure of the data engine: reading, grouping, sorting or evaluating the report's records. */
public class DataEngineException extends ReportException {
    private static final long serialVersionUID = 1L;

    protected DataEngineException() {
    }

    public DataEngineException(Throwable cause) {
        super(cause);
    }

    public DataEngineException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }
}
