/*
 * Sends a move-group request with a property bag to the server, then moves the matching area pair
 * locally with that same bag. perform applies the forward bag from prepare, and undo applies the
 * backward one.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves a group with its area pair; the backward bag moves it back.
 */
class GroupMoveCommand extends ReportObjectAction
{
    private PropertyBag backward = null;

    GroupMoveCommand()
    {
        doRequestID = RequestID.moveGroupRequest;
    }

    void prepare(PropertyBag forward, PropertyBag backward)
    {
        prepare(forward);
        this.backward = backward;
    }

    private void apply(PropertyBag bag)
        throws ReportSDKException
    {
        // The server comes first, so if send throws, the local move is skipped.
        send(doRequestID, bag);
        ((ReportDefController)controller).moveAreaPair(bag);
    }

    void perform()
        throws ReportSDKException
    {
        apply(propertyBag);
    }

    public void undo()
        throws ReportSDKException
    {
        apply(backward);
    }
}
