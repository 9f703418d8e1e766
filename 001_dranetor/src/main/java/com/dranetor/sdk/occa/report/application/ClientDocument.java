package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.ObjectState;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.RemoteAgent;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.UndoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A document held on a report server: its open/closed state, the session and agent that connect
 * it to the server, its locale and time zone, its undo history, and the listeners told of its
 * changes. Subclasses fetch and release the document's contents.
 */
public abstract class ClientDocument
{
    protected IEnterprisePlugin enterprisePlugin;
    private final ObjectState state = new ObjectState();
    private final IUndoManager undoManager = new UndoManager();
    private final List listeners = new ArrayList();
    private ReportAppSession reportAppSession;
    private String reportAppServer;
    private RemoteAgent remoteAgent;
    private Locale locale;
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean modified;

    public ClientDocument()
    {
    }

    public ClientDocument(IEnterprisePlugin enterprisePlugin)
    {
        this.enterprisePlugin = enterprisePlugin;
    }

    abstract void openDocument(PropertyBag uid, int options) throws ReportSDKException;

    abstract void initNewDocument() throws ReportSDKException;

    abstract void releaseDocument() throws ReportSDKException;

    /**
     * A path with a scheme ("scheme://...") names a document on the server; "rassdk://" and
     * "file://" name local files.
     */
    static boolean isRemotePath(String path)
    {
        if(path == null)
            return false;
        int i = path.indexOf("://");
        if(i <= 0)
            return false;
        String scheme = path.substring(0, i).toLowerCase(Locale.ENGLISH);
        return !scheme.equals("rassdk") && !scheme.equals("file");
    }

    /**
     * A path string becomes a bag with "path"; a bag is used as it is.
     */
    PropertyBag toPropertyBag(Object path)
    {
        if(path instanceof PropertyBag)
            return (PropertyBag)path;
        PropertyBag bag = new PropertyBag();
        bag.putStringValue("path", String.valueOf(path));
        return bag;
    }

    public ObjectState getState()
    {
        return state;
    }

    public IUndoManager getUndoManager()
    {
        return undoManager;
    }

    public Locale getLocale()
        throws ReportSDKException
    {
        return getCurrentLocale();
    }

    /**
     * The locale set on the document, or the JVM default while none is set.
     */
    Locale getCurrentLocale()
    {
        return locale != null ? locale : Locale.getDefault();
    }

    public void setLocale(Locale locale)
        throws ReportSDKException
    {
        this.locale = locale;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public ReportAppSession getReportAppSession()
    {
        if(reportAppSession == null)
            reportAppSession = new ReportAppSession();
        return reportAppSession;
    }

    public void setReportAppSession(ReportAppSession reportAppSession)
    {
        this.reportAppSession = reportAppSession;
    }

    public String getReportAppServer()
    {
        return reportAppServer;
    }

    public void setReportAppServer(String reportAppServer)
    {
        this.reportAppServer = reportAppServer;
    }

    RemoteAgent getRemoteAgent()
    {
        return remoteAgent;
    }

    /**
     * The agent whose channel, document ID and security context a subreport's agent shares.
     */
    RemoteAgent getServerConnection()
    {
        return remoteAgent;
    }

    void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean getIsModified()
        throws ReportSDKException
    {
        state.enter();
        state.leave();
        return modified;
    }

    /**
     * Builds the agent on the session's adapter; an agent already built is kept.
     */
    void connectControllers()
        throws ReportSDKException
    {
        if(remoteAgent != null)
            return;
        ReportAppSession session = getReportAppSession();
        ICommunicationAdapter adapter = session.getCommunicationAdapter();
        if(adapter == null)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215357, SDKResourceManager.getString("Error_NoCommunicationAdapter", getCurrentLocale()));
        remoteAgent = new RemoteAgent(new CommunicationChannel(adapter), session.getSecurityContext());
    }

    void disconnectControllers()
    {
        remoteAgent = null;
    }

    /**
     * The document's server is its own or else the session's; the adapter is connected to it
     * before the agent is built.
     */
    private void connect()
        throws ReportSDKException
    {
        ReportAppSession session = getReportAppSession();
        String server = reportAppServer != null ? reportAppServer : session.getReportAppServer();
        ICommunicationAdapter adapter = session.getCommunicationAdapter();
        if(adapter != null)
            adapter.connect(server);
        connectControllers();
    }

    /**
     * Opens the document at path (a path string or a UID bag). A failure leaves the document
     * closed.
     */
    public void open(Object path, int options)
        throws ReportSDKException
    {
        state.starting();
        try
        {
            connect();
            openDocument(toPropertyBag(path), options);
        }
        catch(ReportSDKException ex)
        {
            abortOpen();
            throw ex;
        }
        state.started();
    }

    /**
     * Opens a new, empty document on the server.
     */
    public void newDocument()
        throws ReportSDKException
    {
        state.starting();
        try
        {
            connect();
            initNewDocument();
        }
        catch(ReportSDKException ex)
        {
            abortOpen();
            throw ex;
        }
        state.started();
    }

    private void abortOpen()
    {
        try
        {
            state.started();
            state.stopping();
            disconnectControllers();
            state.stopped();
            state.reset();
        }
        catch(ReportSDKException ignored)
        {
        }
    }

    /**
     * Releases the contents and the connection; the undo history goes with them.
     */
    public void close()
        throws ReportSDKException
    {
        state.stopping();
        try
        {
            releaseDocument();
            disconnectControllers();
        }
        finally
        {
            undoManager.discardFrom(null);
            modified = false;
            state.stopped();
            state.reset();
        }
    }

    public void addClientDocumentListener(IClientDocumentListener listener)
    {
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeClientDocumentListener(IClientDocumentListener listener)
    {
        listeners.remove(listener);
    }

    private IClientDocumentListener[] currentListeners()
    {
        return (IClientDocumentListener[])listeners.toArray(new IClientDocumentListener[listeners.size()]);
    }

    void fireChanging(ClientDocumentEvent event)
    {
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            current[i].changing(event);
    }

    void fireChanged(ClientDocumentEvent event)
    {
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            current[i].changed(event);
    }

    void fireAdvancedChange(AdvancedClientDocumentEvent event)
    {
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            current[i].advancedChanged(event);
    }

    /**
     * Every listener is asked; one that cancels is enough.
     */
    boolean isSaveCancelled(ClientDocumentEvent event)
    {
        boolean cancelled = false;
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            cancelled |= current[i].cancelSave(event);
        return cancelled;
    }

    void fireSaving(ClientDocumentEvent event)
    {
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            current[i].saving(event);
    }

    void fireSaved(ClientDocumentEvent event)
    {
        IClientDocumentListener[] current = currentListeners();
        for(int i = 0; i < current.length; i++)
            current[i].saved(event);
    }

    /**
     * A change to the whole report document (e.g. by a subreport) starts.
     */
    void notifyChangeStart()
    {
        fireChanging(new ClientDocumentEvent(this, "ReportDocument"));
    }

    void notifyChangeEnd()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "ReportDocument"));
    }

    /**
     * The data was refreshed: the data definition's values changed.
     */
    void notifyRefresh()
    {
        fireChanged(new ClientDocumentEvent(this, "DataDefinition"));
    }
}
