package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Removes a chart on the server while no areas are loaded on the client.
 */
class ChartRemoveCommand extends ChartAddCommand
{
    ChartRemoveCommand()
    {
        reversed = true;
        doRequestID = RequestID.removeChartRequest;
        undoRequestID = RequestID.addChartRequest;
    }
}
