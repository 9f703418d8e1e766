/*
 * Replaces a named data connection in the report definition's data interface with a new name,
 * properties and server name, then refreshes data. open must run before execute: it fetches the
 * data interface, verifies the old connection and builds the helper that execute passes on.
 * execute notifies the definition of the change and then runs a refresh.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.datainterface.TableConnectionHelper;

import java.util.Map;

public class ReplaceDataConnectionCommand extends com.dranetor.reports.reportdefinition.ReportCommand
{
    private String connectionName;
    private String newConnectionName;
    private com.dranetor.reports.queryengine.DataConnection connectionInfo;
    private TableConnectionHelper dataSourceAdapter;
    private com.dranetor.reports.reportdefinition.datainterface.DataInterface tableInfo;
    private Map properties;
    private String newServerName;

    /**
     * The constructor is private, so commands are built only through this factory.
     */
    public static com.dranetor.reports.reportdefinition.Command createCommand(com.dranetor.reports.reportdefinition.ReportDocument document, String connectionName, String newConnectionName, Map properties, String newServerName, com.dranetor.reports.queryengine.DataConnection connectionInfo)
    {
        return new ReplaceDataConnectionCommand(document, connectionName, newConnectionName, properties, newServerName, connectionInfo);
    }

    private ReplaceDataConnectionCommand(com.dranetor.reports.reportdefinition.ReportDocument document, String connectionName, String newConnectionName, Map properties, String newServerName, com.dranetor.reports.queryengine.DataConnection connectionInfo)
    {
        super(document, "ReplaceDataConnectionCommand");
        this.connectionName = connectionName;
        this.newConnectionName = newConnectionName;
        this.connectionInfo = connectionInfo;
        this.properties = properties;
        this.newServerName = newServerName;
    }

    protected void open() throws com.dranetor.reports.common.CrystalException
    {
        this.tableInfo = ((ReportDefinitionView) getDefinition()).getDataInterface();
        // The old connection is verified before the helper is built, so a failure stops the
        // command before anything changes.
        this.tableInfo.verifyConnection(this.connectionName);
        this.dataSourceAdapter = new TableConnectionHelper(this.tableInfo, this.connectionInfo);
    }

    protected void execute() throws com.dranetor.reports.common.CrystalException
    {
        this.tableInfo.replaceConnection(this.connectionName, this.newConnectionName, this.properties, this.newServerName, this.dataSourceAdapter);
        ((ReportDefinitionView) getDefinition()).dataConnectionChanged();
        com.dranetor.reports.reportdefinition.ReportDocument document = this.getDocument();
        // A subreport is redirected to its main report, so the refresh runs on the main report.
        if (!document.isMainReport())
            document = document.getMainReport();
        RefreshDataCommand.create(document, true).execute();
    }
}
