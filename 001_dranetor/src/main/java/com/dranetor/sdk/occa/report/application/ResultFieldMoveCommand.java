/*
 * Moves a result field between positions as an undoable action. Both directions send the same move
 * request with From and To indexes, then move the field in the client's list. The controller must
 * be a DataDefController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves a result field to another position; undo moves it back.
 */
class ResultFieldMoveCommand extends ReportObjectAction
{
    private int indexFrom;
    private int indexTo;

    ResultFieldMoveCommand()
    {
        doRequestID = RequestID.moveResultFieldRequest;
    }

    void setParameters(int indexFrom, int indexTo)
    {
        this.indexFrom = indexFrom;
        this.indexTo = indexTo;
    }

    private void move(int from, int to)
        throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        bag.put("From", new Integer(from));
        bag.put("To", new Integer(to));
        send(doRequestID, bag);
        ((DataDefController)controller).getReportDefController().moveResultField(from, to);
    }

    void perform()
        throws ReportSDKException
    {
        move(indexFrom, indexTo);
    }

    public void undo()
        throws ReportSDKException
    {
        // Swapping the indexes reverses a remove-then-insert move: with [a,b,c,d], moving 1 to 3
        // gives [a,c,d,b], and moving 3 to 1 gives [a,b,c,d] again.
        move(indexTo, indexFrom);
    }
}
