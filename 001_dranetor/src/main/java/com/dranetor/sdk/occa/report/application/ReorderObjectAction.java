package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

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

    private void move(int from, int to)
        throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        bag.put("InsDelGeneric_HostName", section.getName());
        bag.put("From", new Integer(from));
        bag.put("To", new Integer(to));
        send(doRequestID, bag);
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
