package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Command that removes a group from the report: its group area pair with the sections and the
 * objects in them. The groups after it move one level out. The removed pair is released, so the
 * command cannot be undone.
 */
public class DeleteGroupCommand extends ReportCommand
{
    private static String commandName = "DeleteGroupCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final int groupIndex;

    /**
     * The index must be one of the report's groups.
     */
    public static DeleteGroupCommand create(ReportDocument document, int groupIndex) throws InvalidArgumentException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            Object[] args = { "groupIndex=" + groupIndex };
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, null, true, document, args);
        }
        if (document == null || groupIndex < 0 || groupIndex >= document.getReportDefinition().getGroupAreaPairCount())
            throw new InvalidArgumentException();
        DeleteGroupCommand command = new DeleteGroupCommand(document, groupIndex);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, command, false, document, (Object[]) null);
        }
        return command;
    }

    private DeleteGroupCommand(ReportDocument document, int groupIndex)
    {
        super(document, commandName);
        this.groupIndex = groupIndex;
    }

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, true, getDocument());
        }
        ReportDefinition model = getReportModel();
        SectionLayout.GroupAreaPair pair = model.getGroupAreaPair(this.groupIndex);
        // The sections go with their objects, then the pair leaves the report.
        for (int i = pair.getHeaderSectionCount() - 1; i >= 0; i--)
            deleteObjects(model, pair.getHeaderSection(i));
        for (int i = pair.getFooterSectionCount() - 1; i >= 0; i--)
            deleteObjects(model, pair.getFooterSection(i));
        model.deleteGroupPair(pair);
        model.updateGroupStructure();
        getDocument().onReportChange(ChangeEvent.GROUP_REMOVED, null);
        getDocument().setDirty(true);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, false, getDocument());
        }
    }

    private static void deleteObjects(ReportDefinition model, ReportSection section)
    {
        for (int index = section.getObjectCount(); index > 0; index--)
            model.deleteObject(section.getObject(index - 1), true);
    }
}
