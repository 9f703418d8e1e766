package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.RemoteCall;
import com.dranetor.proxy.remoteagent.RemoteOperation;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;

import java.util.EventListener;
import java.util.Vector;

/**
 * Base of the controllers that edit a document's definitions: their listeners, the checks made
 * before an edit, and the running of the commands and actions that carry the edits out.
 */
public abstract class ReportControllerBase extends BaseController
{
    private final Vector listeners = new Vector();
    private CommunicationChannel channel;
    private boolean parametersLoaded;
    private boolean reportLinkingState = true;

    Vector getListeners()
    {
        return listeners;
    }

    public void addListener(EventListener listener)
    {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeListener(EventListener listener)
    {
        listeners.removeElement(listener);
    }

    void attachChannel(CommunicationChannel channel)
    {
        this.channel = channel;
    }

    void detachChannel(CommunicationChannel channel)
    {
        if(this.channel == channel)
            this.channel = null;
    }

    /**
     * The main document of the controller's document; a subreport document answers with its main
     * document.
     */
    private ReportClientDocument mainDocument()
    {
        IReportClientDocument document = getAttachedDocument();
        if(document instanceof SubreportClientDocument)
            return ((SubreportClientDocument)document).getClientDocument();
        return (ReportClientDocument)document;
    }

    /**
     * Edits need a document that is open.
     */
    void ensureDocumentOpen()
        throws ReportSDKException
    {
        ReportClientDocument document = mainDocument();
        if(document == null || !document.isOpen())
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getLocale()));
    }

    /**
     * Edits of the definitions need an open document that is not read-only.
     */
    void ensureEditable()
        throws ReportSDKException
    {
        ensureDocumentOpen();
        if(isReadOnly())
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", getLocale()));
    }

    boolean isReadOnly()
        throws ReportSDKException
    {
        ReportClientDocument document = mainDocument();
        return document != null && document.isReadOnly();
    }

    void setModified(boolean modified)
        throws ReportSDKException
    {
        IReportClientDocument document = getAttachedDocument();
        if(document instanceof SubreportClientDocument)
            ((SubreportClientDocument)document).setModified(modified);
        else if(document != null)
            ((ReportClientDocument)document).setModified(modified);
    }

    /**
     * Commands this controller dispatches run at once.
     */
    int getDispatchMode()
    {
        return RemoteCall.IMMEDIATE;
    }

    /**
     * The page cache of the viewer; this client keeps no pages, so there is none to discard.
     */
    IUndoManager getPageCache()
    {
        return null;
    }

    /**
     * Runs an operation and records it for undo. An operation not checked yet needs an editable
     * document first.
     */
    void executeCommand(RemoteOperation operation, boolean checked)
        throws ReportSDKException
    {
        if(!checked)
            ensureEditable();
        operation.execute();
    }

    /**
     * A synchronous action runs at once; any other is dispatched with the controller's mode.
     */
    void executeAction(ReportObjectAction action, boolean isSynchronous)
        throws ReportSDKException
    {
        if(isSynchronous)
        {
            action.execute();
        }
        else
        {
            action.setRemoteAgent(getRemoteAgent());
            action.setDispatchMode(getDispatchMode());
        }
    }

    /**
     * Adding a parameter changes the report's structure.
     */
    void beforeAdd()
        throws ReportSDKException
    {
        ensureEditable();
    }

    void beforeStructureChange()
        throws ReportSDKException
    {
        ensureEditable();
    }

    /**
     * Parameter values may be set on a read-only document too.
     */
    void beforeValueChange()
        throws ReportSDKException
    {
        ensureDocumentOpen();
    }

    void setParametersLoaded(boolean parametersLoaded)
    {
        this.parametersLoaded = parametersLoaded;
    }

    void setReportLinkingState(boolean reportLinkingState)
    {
        this.reportLinkingState = reportLinkingState;
    }

    /**
     * Fetches the data definition again and copies it over the one held, so references to it stay
     * valid.
     */
    void reloadDataDefinition()
        throws ReportSDKException
    {
        IDataDefinition current = ((DataDefController)this).getDataDefinition();
        IDataDefinition fetched = (IDataDefinition)sendRequest(RequestID.fetchDataDefinition.value(), 0, null).getResultObj();
        if(current != null && fetched != null)
            ((IClone)fetched).copyTo(current, false);
    }
}
