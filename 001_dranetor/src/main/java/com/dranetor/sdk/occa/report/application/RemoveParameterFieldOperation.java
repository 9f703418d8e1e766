/*
 * perform reads the parameter field at the stored index, sends it with a remove request and
 * removes it locally. undo sends that same field with an add request and inserts it back at the
 * index. setParameterIndex must precede perform, and undo needs perform first because it reuses
 * the field perform kept.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Removes the parameter field at a position; undo inserts it there again.
 */
class RemoveParameterFieldOperation extends ReportObjectAction
{
    private int index;
    private IParameterField field = null;

    RemoveParameterFieldOperation()
    {
        doRequestID = RequestID.removeParameterFieldRequest;
        undoRequestID = RequestID.addParameterFieldRequest;
    }

    void setParameterIndex(int index)
    {
        this.index = index;
    }

    void perform()
        throws ReportSDKException
    {
        ParameterFieldController parameterFieldController = ((DataDefController)controller).getParameterFieldController();
        // Read before removeFromFields; afterwards the index would hold the following field.
        field = parameterFieldController.getParameterField(index);
        send(doRequestID, (IXMLSerializable)field);
        parameterFieldController.removeFromFields(index);
    }

    public void undo()
        throws ReportSDKException
    {
        send(undoRequestID, (IXMLSerializable)field);
        ((DataDefController)controller).getParameterFieldController().insertField(index, field);
    }
}
