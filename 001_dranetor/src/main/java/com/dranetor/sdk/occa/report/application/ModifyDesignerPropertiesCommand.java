package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes the designer properties of a main or subreport document; the values are the new and the old properties bag.
 */
class ModifyDesignerPropertiesCommand extends ModifyGenericCommand
{
    RequestID getRequestID()
    {
        return RequestID.modifyDesignerProperties;
    }

    void apply(PropertyBag values)
        throws ReportSDKException
    {
        if(clientDocument != null)
            clientDocument.setDesignerPropertiesRemote(values);
        else
            document.saveDesignerProperties(values);
    }
}
