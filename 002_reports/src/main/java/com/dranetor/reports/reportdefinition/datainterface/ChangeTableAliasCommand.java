/*
 * An undoable report command that renames a table in the report's data interface from one alias to
 * another. Both factories end in createFromAliases, which checks the parent and both aliases;
 * createFromTable only supplies the table's current alias. execute renames old to new and undo
 * renames new back to old, and each marks the command context dirty. The command holds only the
 * two alias strings and no table reference.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

public class ChangeTableAliasCommand extends ReportCommand
{
    private static String commandName = "ChangeTableAliasCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private String newAlias;
    private String oldAlias;

    /**
     * Rejects a null table. Because it delegates to createFromAliases, one call writes the entry
     * and exit logs of both methods.
     */
    public static ReportCommand createFromTable(ReportDocument parent, DatabaseTable table, String newAlias)
            throws ReportException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            {
                Object args[] = {
                    (new StringBuffer()).append("table=").append(table).toString(), (new StringBuffer()).append("newAlias=").append(newAlias).toString()
                };
                CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, null, true, parent, args);
            }
        if(table == null)
            {
                CommonUtil.Assert.check(false);
                throw new ReportException();
            }
        // The alias is read once, when the command is built, not when it executes.
        ReportCommand command = createFromAliases(parent, table.getAlias(), newAlias);
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, command, false, parent, null);
        return command;
    }

    public static ReportCommand createFromAliases(ReportDocument parent, String oldAlias, String newAlias)
            throws ReportException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            {
                Object args[] = {
                    (new StringBuffer()).append("oldAlias=").append(oldAlias).toString(), (new StringBuffer()).append("newAlias=").append(newAlias).toString()
                };
                CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, null, true, parent, args);
            }
        // For example, an old alias of "" or a null new alias trips the assertion and throws
        // ReportException. Two equal aliases pass these checks.
        if(parent == null || oldAlias == null || oldAlias.length() == 0 || newAlias == null || newAlias.length() == 0)
            {
                CommonUtil.Assert.check(false);
                throw new ReportException();
            }
        ReportCommand command = new ChangeTableAliasCommand(parent, oldAlias, newAlias);
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, command, false, parent, null);
        return command;
    }

    private ChangeTableAliasCommand(ReportDocument parent, String oldAlias, String newAlias)
    {
        super(parent, commandName);
        this.newAlias = newAlias;
        this.oldAlias = oldAlias;
    }

    public boolean canUndo()
    {
        return true;
    }

    protected void execute()
            throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
        DataInterface dataInterface = getView().getDataInterface();
        // Marking the context dirty records that the report changed.
        dataInterface.renameTable(oldAlias, newAlias);
        getCommandContext().markDirty(true);
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }

    protected void undo()
            throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
        DataInterface dataInterface = getView().getDataInterface();
        // Reverses execute by renaming in the opposite direction, and also marks the context
        // dirty.
        dataInterface.renameTable(newAlias, oldAlias);
        getCommandContext().markDirty(true);
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }
}
