/*
 * An undoable report command that adds a link between fields of two different tables to the
 * report's data interface. The create factory checks the link in two stages: first the shape of
 * the link itself, then, through checkLinkValid, its fit with the links already present, and it
 * rethrows query-engine failures as ReportException. The constructor keeps only a LinkDescriptor
 * snapshot of the link. execute builds a fresh DataLink from that snapshot against the current
 * session, and undo finds the matching link and removes it.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.JoinType;
import com.dranetor.reports.queryengine.LinkType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

public class AddTableLinkCommand extends ReportCommand
{
    private static String commandName = "AddTableLinkCommand";
    /**
     * The logger name is the shared command logger prefix with the command name appended.
     */
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * A snapshot of the link, held independently of the DataLink passed in; both execute and undo
     * work from it.
     */
    private LinkDescriptor link;

    /**
     * Throws a bare ReportException for a structurally invalid link: it is null, lacks either
     * field, links a table to itself, has a null or UNKNOWN join type, or has a null or NONE link
     * type. Rejections from checkLinkValid carry a resource key instead.
     */
    public static ReportCommand create(ReportDocument parent, DataLink link)
            throws ReportException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            {
                Object args[] = {
                    (new StringBuffer()).append("link=").append(link).toString()
                };
                CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, null, true, parent, args);
            }
        try
        {
            // The same-table test here compares references; checkLinkValid repeats it with equals.
            if(link == null || link.getSourceField() == null || link.getTargetField() == null || link.getTargetField().getTable() == link.getSourceField().getTable() || link.getJoinType() == null || link.getJoinType() == JoinType.UNKNOWN || link.getLinkType() == null || link.getLinkType() == LinkType.NONE)
                throw new ReportException();
            // The report definition must be a ReportDefinitionView, otherwise the cast throws
            // ClassCastException.
            DataInterface dataInterface = ((ReportDefinitionView)parent.getReportDefinition()).getDataInterface();
            checkLinkValid(dataInterface, link);
        }
        catch(QueryEngineException e)
        {
            throw new ReportException(e);
        }
        ReportCommand command = new AddTableLinkCommand(parent, link);
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, command, false, parent, null);
        return command;
    }

    /**
     * Runs four checks in order: same table, equal field types, no duplicate link, and a
     * consistent join type between the two tables. The first one that fails throws a
     * ReportException with its own resource key.
     */
    private static void checkLinkValid(DataInterface dataInterface, DataLink newLink)
            throws QueryEngineException, ReportException
    {
        RecordField f1 = newLink.getSourceField();
        RecordField f2 = newLink.getTargetField();
        DatabaseTable table1 = f1.getTable();
        DatabaseTable table2 = f2.getTable();
        if(((Object)table1).equals(table2))
            throw new ReportException(DataInterfaceResources.getFactory(), "LinkToSameTableError");
        if(!DataInterface.areTypesEqual(f1.getFieldType(), f2.getFieldType()))
            throw new ReportException(DataInterfaceResources.getFactory(), "LinkIncompatibleFields");
        DataLink oldLink = dataInterface.findLink(newLink);
        if(oldLink != null)
            throw new ReportException(DataInterfaceResources.getFactory(), "LinkAlreadyExistError");
        // an existing link between the two tables, in either direction, fixes the join type
        List tableLinks = dataInterface.findLinksByName(table1.getAlias(), table2.getAlias());
        DataLink relative = null;
        // Only the first link found is consulted, and the reverse direction is searched only when
        // the forward search is empty. For example, if A.x to B.y exists with join type J, a new
        // link B.z to A.w passes with J and fails with IncorrectTableLinkJoinType otherwise.
        if(tableLinks.size() > 0)
            relative = (DataLink)tableLinks.get(0);
        else
        {
            tableLinks = dataInterface.findLinksByName(table2.getAlias(), table1.getAlias());
            if(tableLinks.size() > 0)
                relative = (DataLink)tableLinks.get(0);
        }
        if(relative != null && relative.getJoinType() != newLink.getJoinType())
            throw new ReportException(DataInterfaceResources.getFactory(), "IncorrectTableLinkJoinType", newLink.getJoinType());
        else
            return;
    }

    /**
     * The data interface is read at construction time, so the parent's view must already be
     * available when the factory runs.
     */
    private AddTableLinkCommand(ReportDocument parent, DataLink link)
    {
        super(parent, commandName);
        DataInterface dataInterface = getView().getDataInterface();
        this.link = new LinkDescriptor(link, dataInterface);
    }

    protected void execute()
            throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
        DataInterface dataInterface = getView().getDataInterface();
        // The session must be a TableConnection; a new DataLink is built from the descriptor on
        // every execute, including a redo.
        dataInterface.addLink(link.createLink((TableConnection)dataInterface.getSession()));
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.logExecute(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }

    public boolean canUndo()
    {
        return true;
    }

    protected void undo()
            throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getCommandContext());
        DataInterface dataInterface = getView().getDataInterface();
        // Removes whatever link the data interface matches to the descriptor, not a stored object
        // reference.
        dataInterface.removeLink(dataInterface.findLink(link));
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.log(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getCommandContext());
    }
}
