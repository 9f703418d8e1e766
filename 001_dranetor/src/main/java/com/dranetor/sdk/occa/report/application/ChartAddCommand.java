package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Adds a chart on the server while no areas are loaded on the client, so only the server's copy changes.
 */
class ChartAddCommand extends ReportObjectAction
{
    ChartAddCommand()
    {
        doRequestID = RequestID.addChartRequest;
        undoRequestID = RequestID.removeChartRequest;
    }

    void setParameters(IChartObject chart)
    {
        PropertyBag bag = new PropertyBag();
        bag.put("InsDelGeneric_Object", chart);
        prepare(bag);
    }

    void onInsert(PropertyBag bag)
    {
    }

    void onDelete(PropertyBag bag)
    {
    }
}
