package com.dranetor.reports.reportdefinition;

/**
 * A data source of the report as the report definition sees it (dataengine.DataSection is one).
 */
public interface DisplayNameSource
{
}
