package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.totaller.CrossTabRange;

/** The data of a report as a query sees it: totals by group path or position, and the result rows. */
public interface DataEngine
{
    CrossTabRange getTotalFor(IndexPath path) throws DataEngineException;

    CrossTabRange getTotal(int row, int column, int level) throws DataEngineException;

    RecordSetSource getResultSource();
}
