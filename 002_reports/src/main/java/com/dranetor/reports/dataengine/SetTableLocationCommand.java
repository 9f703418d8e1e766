package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.TableConnectionHelper;

import java.util.Map;

/**
 * Moves a table of the report (by alias) onto a connection: to the connection's table of the new
 * name, or, with command text, to a new command table running that text. The link specs
 * (DataInterface.LinkSpec) with their values become the table's parameters.
 */
public class SetTableLocationCommand extends ReportCommand
{
    private static final String commandName = "SetTableLocationCommand";
    private final String tableAlias;
    private final String newTableName;
    private final Map linkSpecs;
    private final String commandText;
    private final DataConnection connection;

    private SetTableLocationCommand(ReportDocument document, String tableAlias, String newTableName, Map linkSpecs, String commandText, DataConnection connection)
    {
        super(document, commandName);
        this.tableAlias = tableAlias;
        this.newTableName = newTableName;
        this.linkSpecs = linkSpecs;
        this.commandText = commandText;
        this.connection = connection;
    }

    public static Command create(ReportDocument document, String tableAlias, String newTableName, Map linkSpecs, String commandText, DataConnection connection)
    {
        return new SetTableLocationCommand(document, tableAlias, newTableName, linkSpecs, commandText, connection);
    }

    protected void execute() throws CrystalException
    {
        ReportDefinitionView definition = (ReportDefinitionView) getDefinition();
        DataInterface dataInterface = definition.getDataInterface();
        dataInterface.setTableLocation(this.tableAlias, this.newTableName, this.linkSpecs, this.commandText, new TableConnectionHelper(dataInterface, this.connection));
        definition.dataConnectionChanged();
    }
}
