package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RemoteCommand;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes the report options of a main or subreport document; the values bags hold the new and the old options under "ModifyGeneric_NewObject".
 */
class ModifyGenericCommand extends RemoteCommand
{
    PropertyBag newValues = null;
    PropertyBag oldValues = null;
    ReportClientDocument clientDocument = null;
    SubreportClientDocument document = null;

    void setValues(PropertyBag newValues, PropertyBag oldValues)
    {
        this.newValues = newValues;
        this.oldValues = oldValues;
    }

    void setClientDocument(ReportClientDocument clientDocument)
    {
        this.clientDocument = clientDocument;
    }

    void setDocument(SubreportClientDocument document)
    {
        this.document = document;
    }

    RequestID getRequestID()
    {
        return RequestID.modifyReportDocumentOptions;
    }

    public RequestBase getRequest()
    {
        return ReportObjectAction.createRequest(getRequestID(), newValues);
    }

    /**
     * The document sends the change itself, so the server and the client change together.
     */
    void apply(PropertyBag values)
        throws ReportSDKException
    {
        IReportOptions options = (IReportOptions)values.get("ModifyGeneric_NewObject");
        if(clientDocument != null)
            clientDocument.setReportOptions(options);
        else
            document.saveReportOptions(options);
    }

    public void execute()
        throws ReportSDKException
    {
        apply(newValues);
    }

    public void undo()
        throws ReportSDKException
    {
        apply(oldValues);
    }
}
