/*
 * Gives access to a result: its report definition, its request, its row count and each row by
 * index.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;

public interface RecordSetSource
{
    ReportDefinitionView getReportDefinition();

    DataRequest getRequest();

    int getRowCount();

    ParameterValue getRow(int i);
}
