package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes a chart, named by its old name, on the server while no areas are loaded on the client. The old chart is not known, so the change cannot be undone.
 */
class ChartModifyCommand extends ReportObjectAction
{
    ChartModifyCommand()
    {
        doRequestID = RequestID.modifyChartRequest;
        setUndoable(false);
    }

    void setParameters(String oldName, IChartObject chart)
    {
        PropertyBag bag = new PropertyBag();
        bag.put("ModifyGeneric_OldName", oldName);
        bag.put("ModifyGeneric_NewObject", chart);
        prepare(bag);
    }

    void perform()
        throws ReportSDKException
    {
        sendRequest(true);
    }

    public void undo()
    {
        throw new UnsupportedOperationException();
    }
}
