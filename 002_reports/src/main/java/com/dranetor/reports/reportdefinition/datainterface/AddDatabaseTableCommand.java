/*
 * An undoable report command that inserts a database table into the report's data interface at a
 * chosen position, along with the parameter bindings that join it to other tables. Callers build
 * it through one of two factories: createFromTable wraps a table that already exists, while
 * createFromParts builds one from a connection, names and optional SQL text, then applies link
 * specs and derives the bindings. prepare fetches the data interface from the view, execute
 * inserts the table, and undo removes it by alias, so prepare must run before execute or undo.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.TableMode;
import com.dranetor.reports.queryengine.binding.ParameterBindings;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class AddDatabaseTableCommand extends ReportCommand
{
  /**
   * Serves as the command name passed to the base class and the logs, and it completes the logger
   * name in the static block.
   */
  private static String commandName = "AddDatabaseTableCommand";
  /**
   * Assigned in the static block at the end of the class, which runs after commandName is set, so
   * the logger name is complete before any factory logs.
   */
  private static Logger log;
  /**
   * Passed through to insertTableAt; the factories overwrite the default of true after
   * construction, because the constructor does not take it.
   */
  boolean reuseRows = true;
  /**
   * Stays null until prepare runs; execute and undo both depend on it.
   */
  private DataInterface dataInterface = null;
  private DatabaseTable table = null;
  /**
   * Position handed to insertTableAt; both factories pass the caller's value through unchanged.
   */
  private int tableIndex = -1;
  private ParameterBindings joinInfo = null;
  
  /**
   * Rejects a null parent or table with a bare ReportException, while joinInfo may be null as far
   * as this method checks. The entry log is written before validation, so rejected calls are
   * logged as well.
   */
  public static AddDatabaseTableCommand createFromTable(ReportDocument parent, DatabaseTable table, int tableIndex, ParameterBindings joinInfo, boolean reuseRows)
    throws ReportException
  {
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      Object[] params = { "table=" + table };
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, null, true, parent, params);
    }
    if ((parent == null) || (table == null)) {
      throw new ReportException();
    }
    AddDatabaseTableCommand command = new AddDatabaseTableCommand(parent, table, tableIndex, joinInfo);
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, command, false, parent, null);
    }
    command.reuseRows = reuseRows;
    return command;
  }
  
  /**
   * Requires a parent, a connection and a non-empty table name. A null description becomes "" and
   * a null qualified name falls back to the table name. fieldLinkSpecs must be a non-null map
   * whose keys are all LinkSpec; any other key type throws IllegalArgumentException before a table
   * is created.
   */
  public static AddDatabaseTableCommand createFromParts(ReportDocument parent, DataConnection con, String tableName, String tableDesc, String qualifiedName, String tableAlias, String sqlText, Map fieldLinkSpecs, int tableIndex, boolean reuseRows)
    throws QueryEngineException, ReportException
  {
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
    {
      Object[] params = { "connection=" + con, "tableName=" + tableName, "description=" + tableDesc, "qualifiedName=" + qualifiedName, "tableAlias=" + tableAlias, "commandText=" + sqlText, "parameterValues=" + fieldLinkSpecs };
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, "AddDatabaseTableCommand", null, true, parent, params);
    }
    if ((parent == null) || (con == null) || (tableName == null) || (tableName.length() == 0))
    {
      // Reports the failed precondition through the shared assertion helper before the exception
      // is thrown.
      CommonUtil.Assert.check(false);
      throw new ReportException();
    }
    if (tableDesc == null) {
      tableDesc = "";
    }
    if (qualifiedName == null) {
      qualifiedName = tableName;
    }
    // every key of the map must be a link spec
    Iterator it = fieldLinkSpecs.keySet().iterator();
    while (it.hasNext()) {
      if (!(it.next() instanceof DataInterface.LinkSpec)) {
        throw new IllegalArgumentException();
      }
    }
    // With sqlText null the table is DIRECT and gets no command text; with any non-null text it
    // becomes a COMMAND table and the text is stored on it.
    TableMode tableMode = sqlText == null ? TableMode.DIRECT : TableMode.COMMAND;
    DatabaseTable table = con.createTable(tableName, tableDesc, qualifiedName, tableAlias, tableMode, false);
    if (tableMode == TableMode.COMMAND) {
      table.setCommandText(sqlText);
    }
    // The specs are applied to the table before the bindings are built, and the bindings are built
    // from the whole map, keys and values together.
    DataInterface.applyLinkSpecs(table, fieldLinkSpecs.keySet());
    ParameterBindings joinInfo = DataInterface.buildParameterLinks(table, fieldLinkSpecs);
    AddDatabaseTableCommand command = new AddDatabaseTableCommand(parent, table, tableIndex, joinInfo);
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, command, false, parent, null);
    }
    command.reuseRows = reuseRows;
    return command;
  }
  
  private AddDatabaseTableCommand(ReportDocument parent, DatabaseTable table, int tableIndex, ParameterBindings joinInfo)
  {
    super(parent, commandName);
    this.table = table;
    this.joinInfo = joinInfo;
    this.tableIndex = tableIndex;
  }
  
  protected void prepare()
    throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.logPrepare(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
    }
    dataInterface = getView().getDataInterface();
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.logPrepare(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }
  }
  
  protected void execute()
    throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
    }
    // The bindings are cast to ParameterList, so only that type or null can be passed here without
    // a ClassCastException.
    dataInterface.insertTableAt(table, true, true, tableIndex, (com.dranetor.reports.queryengine.collections.ParameterList) joinInfo, reuseRows);
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }
  }
  
  public boolean canUndo()
  {
    return true;
  }
  
  protected void undo()
    throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
    }
    // The view is readied for undo before the table is removed, and the table is found by its
    // current alias.
    getView().prepareUndo();
    dataInterface.removeTable(table.getAlias(), false, true);
    if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL)) {
      CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }
  }
  
  /**
   * Runs after the static field initializers above, so commandName already holds its value here.
   */
  static
  {
    log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  }
}
