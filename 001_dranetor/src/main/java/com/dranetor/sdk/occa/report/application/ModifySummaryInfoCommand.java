package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes the summary info of a document; the values bags hold the new and the old summary under "ModifyGeneric_NewObject".
 */
class ModifySummaryInfoCommand extends ModifyGenericCommand
{
    RequestID getRequestID()
    {
        return RequestID.modifySummaryInfo;
    }

    void apply(PropertyBag values)
        throws ReportSDKException
    {
        clientDocument.setSummaryInfo((ISummaryInfo)values.get("ModifyGeneric_NewObject"));
    }
}
