/*
 * Keeps a deep clone of the parameter field's current state before applying the new definition, so
 * that undo can run the same update path with that saved state. Both perform and undo go through
 * update, which sends the definition under the request ID set in the constructor before it changes
 * the local model. setParameterFields must be called before perform.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Gives a parameter field a new definition: the cached copy of a subreport's field when there is one, otherwise the report's own field of that name. Undo restores the old definition.
 */
class UpdateParameterFieldOperation extends ReportObjectAction
{
    /**
     * Null when the target is the report's own field rather than a cached subreport copy.
     */
    private IParameterField child = null;
    private IParameterField newDefinition = null;
    private IParameterField oldDefinition = null;

    UpdateParameterFieldOperation()
    {
        doRequestID = RequestID.updateParameterFieldRequest;
    }

    void setParameterFields(IParameterField child, IParameterField newDefinition)
    {
        this.child = child;
        this.newDefinition = newDefinition;
    }

    private void update(IParameterField definition)
        throws ReportSDKException
    {
        send(doRequestID, (IXMLSerializable)definition);
        if(child != null)
        {
            ((IClone)definition).copyTo(child, true);
        }
        else
        {
            // Finds the position to replace by looking up the definition being applied.
            ParameterFieldController parameterFieldController = ((DataDefController)controller).getParameterFieldController();
            parameterFieldController.replaceField(parameterFieldController.indexOfField(definition), definition);
        }
    }

    void perform()
        throws ReportSDKException
    {
        IParameterField current = child;
        if(current == null)
        {
            ParameterFieldController parameterFieldController = ((DataDefController)controller).getParameterFieldController();
            current = parameterFieldController.getParameterField(parameterFieldController.indexOfField(newDefinition));
        }
        // The clone is taken before update runs, because for a child, copyTo overwrites current in
        // place and would destroy the state that undo restores.
        oldDefinition = (IParameterField)((IClone)current).clone(true);
        update(newDefinition);
    }

    public void undo()
        throws ReportSDKException
    {
        update(oldDefinition);
    }
}
