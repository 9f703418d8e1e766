/*
 * move takes the object at a from position in the stored section, sends a reorder request naming
 * it with both positions, then moves it locally. perform goes from oldIndex to newIndex, and undo
 * swaps the two. prepare and setIndexes must run first.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Moves a report object to another place within its section; undo moves it back.
 */
class ReorderObjectAction extends ReportObjectAction
{
    private ISection section = null;
    private int oldIndex;
    private int newIndex;

    ReorderObjectAction()
    {
        doRequestID = RequestID.reorderReportObjectRequest;
    }

    void prepare(ISection section)
    {
        this.section = section;
    }

    void setIndexes(int oldIndex, int newIndex)
    {
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    /**
     * Example: with indexes 1 and 3, perform moves the object at 1 to 3, and undo takes the object
     * at 3 back to 1, which relies on the moved object sitting at newIndex.
     */
    private void move(int from, int to)
        throws ReportSDKException
    {
        // The server finds the object by its name in its section and moves it to the target position.
        IReportObject object = (IReportObject)section.getReportObjects().get(from);
        ReorderObjectRequest request = new ReorderObjectRequest();
        request.setReqObject((IXMLSerializable)object);
        request.setReqObjectName(object.getName());
        request.setSourcePosition(from);
        request.setTargetPosition(to);
        request.setID(doRequestID);
        // The local move follows the request, so if sending throws, the section keeps its order.
        controller.sendRequest(doRequestID.value(), 0, request);
        ((ReportDefController)controller).getReportObjectController().moveObjectInSection(section, from, to);
    }

    void perform()
        throws ReportSDKException
    {
        move(oldIndex, newIndex);
    }

    public void undo()
        throws ReportSDKException
    {
        move(newIndex, oldIndex);
    }
}
