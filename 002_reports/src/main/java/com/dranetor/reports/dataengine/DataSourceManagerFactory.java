package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportLayoutNode;

/** Creates the default data provider of a report document: a data source manager. */
public final class DataSourceManagerFactory
{
    private DataSourceManagerFactory()
    {
    }

    public static ReportLayoutNode create()
    {
        return new DataSourceManager();
    }
}
