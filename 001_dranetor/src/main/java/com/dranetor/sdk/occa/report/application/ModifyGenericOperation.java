package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Renames a field: the bags hold the old and new formula form ("{@name}", "{?name}", "{#name}"), the second bag the way back.
 */
class ModifyGenericOperation extends ReportObjectAction
{
    private PropertyBag undoBag = null;

    ModifyGenericOperation()
    {
        doRequestID = RequestID.modifyGenericRequest;
    }

    void setProperties(PropertyBag redoBag, PropertyBag undoBag)
    {
        prepare(redoBag);
        this.undoBag = undoBag;
    }

    /**
     * The name is the formula form without its two-character prefix and closing brace.
     */
    private void rename(PropertyBag bag)
        throws ReportSDKException
    {
        send(doRequestID, bag);
        String oldName = (String)bag.get("ModifyGeneric_OldName");
        String newName = (String)bag.get("ModifyGeneric_NewName");
        IField field = ((DataDefController)controller).findFieldByFormulaForm(oldName);
        if(field != null)
            field.setName(newName.substring(2, newName.length() - 1));
    }

    void perform()
        throws ReportSDKException
    {
        rename(propertyBag);
    }

    public void undo()
        throws ReportSDKException
    {
        rename(undoBag);
    }
}
