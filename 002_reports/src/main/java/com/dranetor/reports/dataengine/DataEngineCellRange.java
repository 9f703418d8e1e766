package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.SubreportObject;

/** A data engine object holding a subreport's data. */
public interface DataEngineCellRange
{
    /** Whether the subreport's data has been read. */
    boolean isSubreportReady(SubreportObject subreport) throws DataEngineException;
}
