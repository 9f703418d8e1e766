package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The database of a document: its tables and the connection infos used to log on to them. The connection infos are asked from the server once and kept until the database changes.
 */
public class DatabaseController extends BaseController
{
    private final IReportClientDocument clientDocument;
    private IEnterprisePlugin enterprisePlugin;
    private IDatabase database;
    private IReportDocument reportDocument;
    private ConnectionInfos connectionInfos;

    DatabaseController(IReportClientDocument clientDocument)
    {
        this.clientDocument = clientDocument;
    }

    void setEnterprisePlugin(IEnterprisePlugin enterprisePlugin)
    {
        this.enterprisePlugin = enterprisePlugin;
    }

    void setDatabase(IDatabase database)
    {
        this.database = database;
        connectionInfos = null;
    }

    void setReportDocument(IReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }

    /**
     * The document's database was replaced: it is read again from the document.
     */
    void refresh()
    {
        if(reportDocument != null)
            setDatabase(reportDocument.getDatabase());
    }

    void reset()
    {
        connectionInfos = null;
    }

    /**
     * The connection infos the server needs for the prompt bag; the server is asked only while
     * none are kept.
     */
    public ConnectionInfos getConnectionInfos(PropertyBag prompts)
        throws ReportSDKException
    {
        if(connectionInfos == null)
            connectionInfos = (ConnectionInfos)sendRequest(RequestID.getConnectionInfosRequest.value(), 0, prompts).getResultObj();
        return connectionInfos;
    }

    public void setConnectionInfos(ConnectionInfos connectionInfos)
        throws ReportSDKException
    {
        sendRequest(RequestID.setConnectionInfosRequest.value(), 0, connectionInfos);
        this.connectionInfos = connectionInfos;
    }
}
