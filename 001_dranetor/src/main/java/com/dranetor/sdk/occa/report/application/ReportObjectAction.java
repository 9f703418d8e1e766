package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoteCommand;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * An undoable insertion or deletion of an object, described by a property bag: the server is sent
 * the do or the undo request with the bag, then the client's model is changed to match and the
 * controller's listeners are told. A reversed action deletes when done and inserts when undone.
 */
abstract class ReportObjectAction extends RemoteCommand
{
    BaseController controller = null;
    RequestDispatcher dispatcher = null;
    PropertyBag propertyBag = null;
    int objectType = 0;
    RequestID doRequestID = null;
    RequestID undoRequestID = null;
    boolean reversed = false;
    private boolean undoable = true;

    public void setController(BaseController controller)
    {
        this.controller = controller;
        dispatcher = new RequestDispatcher(controller);
    }

    void setUndoable(boolean undoable)
    {
        this.undoable = undoable;
    }

    void prepare(PropertyBag bag)
    {
        propertyBag = bag;
    }

    static ModifyObjectRequest createRequest(RequestID id, IXMLSerializable obj)
    {
        ModifyObjectRequest request = new ModifyObjectRequest();
        request.setID(id);
        request.setReqObject(obj);
        return request;
    }

    public RequestBase getRequest()
    {
        return createRequest(doRequestID, propertyBag);
    }

    ResultInfo send(RequestID id, IXMLSerializable obj)
        throws ReportSDKException
    {
        return controller.sendRequest(id.value(), 0, createRequest(id, obj));
    }

    /**
     * true sends the do request, false the undo request.
     */
    ResultInfo sendRequest(boolean forward)
        throws ReportSDKException
    {
        return send(forward ? doRequestID : undoRequestID, propertyBag);
    }

    void onInsert(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).getReportObjectController().insertObjectFromBag(bag);
    }

    void onDelete(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).getReportObjectController().undoInsertObject(bag);
    }

    void runImport()
        throws ReportSDKException
    {
        dispatcher.beforeDo(objectType, -1, propertyBag);
        sendRequest(!reversed);
        onInsert(propertyBag);
        dispatcher.afterDo(objectType, -1, propertyBag);
    }

    void runDelete()
        throws ReportSDKException
    {
        dispatcher.beforeUndo(objectType, -1, propertyBag);
        sendRequest(reversed);
        onDelete(propertyBag);
        dispatcher.afterUndo(objectType, -1, propertyBag);
    }

    void perform()
        throws ReportSDKException
    {
        if(reversed)
            runDelete();
        else
            runImport();
    }

    /**
     * Does the action and, when undoable, records it with the controller's undo manager. An action
     * that fails is not recorded.
     */
    public void execute()
        throws ReportSDKException
    {
        perform();
        IUndoManager undoManager = controller.getUndoManager();
        if(undoable && undoManager != null)
            undoManager.add(this);
    }

    public void undo()
        throws ReportSDKException
    {
        if(reversed)
            runImport();
        else
            runDelete();
    }

    public void redo()
        throws ReportSDKException
    {
        perform();
    }
}
