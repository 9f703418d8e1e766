package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The database of a document: its tables and the connection infos used to log on to them. The connection infos are asked from the server on each call, for the options asked.
 */
public class DatabaseController extends BaseController
{
    private final IReportClientDocument clientDocument;
    private IEnterprisePlugin enterprisePlugin;
    private IDatabase database;
    private IReportDocument reportDocument;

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

    /** Nothing to rebuild: the connection infos are not kept. */
    void reset()
    {
    }

    /**
     * The connection infos the server lists for the prompt bag's options.
     */
    public ConnectionInfos getConnectionInfos(PropertyBag prompts)
        throws ReportSDKException
    {
        return (ConnectionInfos)sendRequest(RequestID.getConnectionInfosRequest.value(), 0, prompts).getResultObj();
    }

    public void setConnectionInfos(ConnectionInfos connectionInfos)
        throws ReportSDKException
    {
        sendRequest(RequestID.setConnectionInfosRequest.value(), 0, connectionInfos);
    }
}
