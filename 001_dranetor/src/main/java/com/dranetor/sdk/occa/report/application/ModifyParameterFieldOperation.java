/*
 * perform copies the parameter field at the stored index. replace then sends the new definition to
 * the server and swaps it into the local parameter field controller. undo runs replace again with
 * the copy. setParameterField must come before perform, and perform before undo, since undo needs
 * the copy.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Replaces the definition of the parameter field at a position; undo puts the old definition back.
 */
class ModifyParameterFieldOperation extends ReportObjectAction
{
    private int index;
    private IParameterField field = null;
    private IParameterField oldField = null;

    ModifyParameterFieldOperation()
    {
        doRequestID = RequestID.modifyParameterFieldRequest;
    }

    void setParameterField(int index, IParameterField field)
    {
        this.index = index;
        this.field = field;
    }

    private void replace(IParameterField definition)
        throws ReportSDKException
    {
        // Undo uses this same request ID; only the definition sent differs.
        send(doRequestID, (IXMLSerializable)definition);
        ((DataDefController)controller).getParameterFieldController().replaceField(index, definition);
    }

    void perform()
        throws ReportSDKException
    {
        ParameterFieldController parameterFieldController = ((DataDefController)controller).getParameterFieldController();
        // The copy is taken before replace, while the index still holds the old definition; taken
        // afterwards, undo would put back the new one.
        oldField = (IParameterField)((IClone)parameterFieldController.getParameterField(index)).clone(true);
        replace(field);
    }

    public void undo()
        throws ReportSDKException
    {
        replace(oldField);
    }
}
