package com.dranetor.reports.reportdefinition;

/**
 * The data source mode of a report's data context (DataInterface.getFieldOptions); DEFAULT when
 * the data interface has no report.
 */
public enum DataSourceMode
{
    DEFAULT
}
