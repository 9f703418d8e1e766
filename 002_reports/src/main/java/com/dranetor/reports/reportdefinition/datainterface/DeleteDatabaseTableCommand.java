/*
 * Builds an undoable report command that removes one database table from the report's data
 * interface. The static create method runs checkCanDelete up front, so a command object only
 * exists for a table that had no dependents and no fields in use when it was created. Execute
 * removes the table by its alias, and rollback inserts the table's definition back, both through
 * the data interface of the command's report definition view. Creation, execution and undo each
 * write a start and an end entry through CommandLogger whenever the logger is enabled at logLevel.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.collections.FieldSet;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeleteDatabaseTableCommand extends ReportCommand
{
    /**
     * Used for the logger category name, for the base command and for every CommandLogger call, so
     * changing it also renames the logger.
     */
    private static String commandName = "DeleteDatabaseTableCommand";
    private static Logger log = Logger.getLogger(
        "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * Table to remove; set once in the constructor and used again by rollback to reinsert its
     * definition.
     */
    private DatabaseTable table;

    public static ReportCommand create(ReportDocument document, DatabaseTable table) throws InvalidArgumentException
    {
        // The start entry is written before the null check, so a call with a null table is still
        // logged as an attempt.
        if (log.isEnabledFor(logLevel))
        {
            Object[] arguments = new Object[]
            {
                "table=" + table
            };
            CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, arguments);
        }

        if (table == null)
        {
            throw new InvalidArgumentException();
        }
        else
        {
            DeleteDatabaseTableCommand command = new DeleteDatabaseTableCommand(document, table);

            try
            {
                // Running the check here means an undeletable table reaches the caller as an
                // InvalidArgumentException wrapping the reason, instead of failing later in
                // execute.
                command.checkCanDelete();
            }
            catch (ReportModificationException exception)
            {
                throw new InvalidArgumentException(exception);
            }

            if (log.isEnabledFor(logLevel))
            {
                CommandLogger.logCreate(log, logLevel, commandName, command, false, document, (Object[])null);
            }

            return command;
        }
    }

    // Refuses the deletion when the table still has dependents or any of its fields is in use.
    private void checkCanDelete() throws ReportModificationException
    {
        // The check reads the current state of the view, so its verdict only holds for the report
        // as it is when create is called.
        ReportDefinitionView view = (ReportDefinitionView)this.getReportDefinition();
        DataInterface dataInterface = view.getDataInterface();
        List dependencies = null;

        try
        {
            dependencies = dataInterface.getTableDependencies(this.table);
        }
        catch (QueryEngineException exception)
        {
            throw new ReportModificationException(exception);
        }

        // A null dependency list is treated like a non-empty one, so deletion is refused when
        // dependencies are unknown as well as when they exist.
        if (dependencies == null || dependencies.size() > 0)
        {
            throw new ReportModificationException(DataInterfaceResources.getFactory(), "UnableToDeleteDatabaseTable");
        }
        else
        {
            FieldSet tableFields = null;

            try
            {
                tableFields = this.table.getFields();
            }
            catch (QueryEngineException exception)
            {
                throw new ReportModificationException(exception);
            }

            ReadContext readContext = view.getReadContext();
            // Each of the table's record fields is looked up as a report field definition through
            // the read context with the create flag false; fields that give null are left out of
            // the set checked below.
            Iterator iterator = tableFields.iterator();
            Set fieldDefinitions = new HashSet();
            boolean create = false;

            while (iterator.hasNext())
            {
                DatabaseFieldDefinition fieldDefinition = readContext.getOrAddDatabaseField((RecordField)iterator.next(), create);
                if (fieldDefinition != null)
                {
                    fieldDefinitions.add(fieldDefinition);
                }
            }

            // Any field definition reported as in use blocks deletion with the same message as the
            // dependency check.
            if (view.getFieldsInUse(fieldDefinitions).size() > 0)
            {
                throw new ReportModificationException(DataInterfaceResources.getFactory(), "UnableToDeleteDatabaseTable");
            }
        }
    }

    private DeleteDatabaseTableCommand(ReportDocument document, DatabaseTable table)
    {
        super(document, commandName);
        this.table = table;
    }

    public boolean isTransactional()
    {
        return true;
    }

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(logLevel))
        {
            CommandLogger.logExecute(log, logLevel, commandName, this, true, this.getDocument());
        }

        ReportDefinitionView view = (ReportDefinitionView)this.getReportDefinition();
        // Removal is keyed by the table's alias, so the alias must still name this table when the
        // command runs.
        view.getDataInterface().removeTable(this.table.getAlias(), true, true);
        if (log.isEnabledFor(logLevel))
        {
            CommandLogger.logExecute(log, logLevel, commandName, this, false, this.getDocument());
        }
    }

    protected void rollback() throws CrystalException
    {
        if (log.isEnabledFor(logLevel))
        {
            CommandLogger.logUndo(log, logLevel, commandName, this, true, this.getDocument());
        }

        ReportDefinitionView view = (ReportDefinitionView)this.getReportDefinition();
        // Undo rebuilds the table from the definition held by the table object captured at
        // creation, not from anything saved during execute.
        view.getDataInterface().insertTableAt(this.table.getTableDefinition(), true, true, -1, null, true);
        if (log.isEnabledFor(logLevel))
        {
            CommandLogger.logUndo(log, logLevel, commandName, this, false, this.getDocument());
        }
    }
}
