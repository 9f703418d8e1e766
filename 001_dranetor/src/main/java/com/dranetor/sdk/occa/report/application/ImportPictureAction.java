package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Imports a picture file into a section: the server builds the picture object from the bytes, and the client inserts the object it returns. Undo deletes it.
 */
class ImportPictureAction extends ReportObjectAction
{
    ImportPictureAction()
    {
        doRequestID = RequestID.importPictureRequest;
        undoRequestID = RequestID.deleteReportObjectRequest;
    }

    /**
     * The reply bag carries the new object under "InsDelGeneric_Object"; it is inserted as any
     * added object.
     */
    void runImport()
        throws ReportSDKException
    {
        dispatcher.beforeDo(objectType, -1, propertyBag);
        ResultInfo resultInfo = sendRequest(true);
        PropertyBag reply = (PropertyBag)resultInfo.getResultObj();
        propertyBag.put("InsDelGeneric_Object", reply.get("InsDelGeneric_Object"));
        onInsert(propertyBag);
        dispatcher.afterDo(objectType, -1, propertyBag);
    }
}
