package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The report's data source cannot deliver records. */
public class DataSourceException extends DataEngineException {
    private static final long serialVersionUID = 1L;

    public DataSourceException() {
    }
}
