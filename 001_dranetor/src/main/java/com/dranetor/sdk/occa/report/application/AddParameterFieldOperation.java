/*
 * Adds a parameter field as an undoable step: perform sends the add request, then inserts the
 * field through the parameter field controller and keeps the position it returns. Undo sends the
 * remove request and removes the field at that kept position.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Adds a parameter field at a position (-1: at the end); undo removes it.
 */
class AddParameterFieldOperation extends ReportObjectAction
{
    private int index = -1;
    private IParameterField field = null;
    /**
     * Kept from insertField rather than taken from index, because an index of -1 means the end and
     * is not a real position for undo.
     */
    private int resultIndex = -1;

    AddParameterFieldOperation()
    {
        doRequestID = RequestID.addParameterFieldRequest;
        undoRequestID = RequestID.removeParameterFieldRequest;
    }

    void setParameterField(int index, IParameterField field)
    {
        this.index = index;
        this.field = field;
    }

    /**
     * Where the last run put the field.
     */
    int getResultIndex()
    {
        return resultIndex;
    }

    void perform()
        throws ReportSDKException
    {
        send(doRequestID, (IXMLSerializable)field);
        resultIndex = ((DataDefController)controller).getParameterFieldController().insertField(index, field);
    }

    public void undo()
        throws ReportSDKException
    {
        send(undoRequestID, (IXMLSerializable)field);
        ((DataDefController)controller).getParameterFieldController().removeFromFields(resultIndex);
    }
}
