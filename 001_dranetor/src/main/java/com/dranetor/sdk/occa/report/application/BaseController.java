package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultErrorHandler;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

/**
 * What every controller of a document has: the document and contexts it is attached to, the
 * remote agent its requests go through, the shared undo manager and the locale of its messages.
 */
public abstract class BaseController
{
    private Locale locale = Locale.getDefault();
    private IRemoteAgent remoteAgent;
    private IUndoManager undoManager;
    private ControllerContext controllerContext;
    private ClientContext clientContext;
    private IReportClientDocument document;

    public Locale getLocale()
    {
        return locale;
    }

    void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    IRemoteAgent getRemoteAgent()
    {
        return remoteAgent;
    }

    void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

    IUndoManager getUndoManager()
    {
        return undoManager;
    }

    void setUndoManager(IUndoManager undoManager)
    {
        this.undoManager = undoManager;
    }

    void addContext(ControllerContext context)
    {
        controllerContext = context;
    }

    void removeContext(ControllerContext context)
    {
        if(controllerContext == context)
            controllerContext = null;
    }

    void attachContext(ClientContext context)
    {
        clientContext = context;
    }

    void detachContext(ClientContext context)
    {
        if(clientContext == context)
            clientContext = null;
    }

    void setReportClientDocument(IReportClientDocument document)
    {
        setDocument(document);
    }

    void clearClientDocument(IReportClientDocument document)
    {
        if(this.document == document)
            setDocument(null);
    }

    final void setDocument(IReportClientDocument document)
    {
        this.document = document;
    }

    void attachDocument(IReportClientDocument document)
    {
        setReportClientDocument(document);
    }

    void detachDocument(IReportClientDocument document)
    {
        clearClientDocument(document);
    }

    IReportClientDocument getAttachedDocument()
    {
        return document;
    }

    /**
     * A controller can reach the server only once a remote agent is set.
     */
    void ensureInitialized()
        throws ReportSDKException
    {
        if(remoteAgent == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
    }

    /**
     * An export must see every change made so far, so the queued calls are sent first.
     */
    void prepareExport()
        throws ReportSDKException
    {
        ensureInitialized();
        remoteAgent.flush();
    }

    /**
     * A refresh must see every change made so far, so the queued calls are sent first.
     */
    void prepareRefresh()
        throws ReportSDKException
    {
        ensureInitialized();
        remoteAgent.flush();
    }

    /**
     * Sends a request after the queued calls; a failed result is thrown.
     */
    ResultInfo sendRequest(int requestID, int minor, IXMLSerializable requestObj)
        throws ReportSDKException
    {
        ensureInitialized();
        remoteAgent.flush();
        ResultInfo resultInfo = remoteAgent.execute(requestID, minor, requestObj, RequestMode.standard);
        if(ResultCode.FAILED(resultInfo.getResultCode()))
            ResultErrorHandler.throwException(resultInfo, getLocale());
        return resultInfo;
    }
}
