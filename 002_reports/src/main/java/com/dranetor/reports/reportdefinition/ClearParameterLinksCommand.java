package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the links of a subreport's parameters (one DeleteSubreportLinkCommand per parameter
 * name); undo puts them back in reverse order.
 */
public class ClearParameterLinksCommand extends ReportCommand
{
    private final List commands = new ArrayList();

    private ClearParameterLinksCommand(ReportDocument document)
    {
        super(document, "ClearParameterLinksCommand");
    }

    /**
     * @param parameterNames the names (String) of the subreport parameters whose links go
     * @throws InvalidArgumentException when an argument is null or a link cannot be removed
     */
    public static Command create(ReportDocument document, List parameterNames, ReportDocument subreport) throws InvalidArgumentException
    {
        if (document == null || parameterNames == null || subreport == null)
            throw new InvalidArgumentException();
        ClearParameterLinksCommand command = new ClearParameterLinksCommand(document);
        try
        {
            for (int i = 0; i < parameterNames.size(); i++)
            {
                command.commands.add(DeleteSubreportLinkCommand.createDeleteLinkCommand(document, (String) parameterNames.get(i), subreport));
            }
        }
        catch (CommandValidationException e)
        {
            throw new InvalidArgumentException(e);
        }
        return command;
    }

    protected void prepare() throws CrystalException
    {
        for (int i = 0; i < commands.size(); i++)
            ((Command) commands.get(i)).prepare();
    }

    protected void execute() throws CrystalException
    {
        for (int i = 0; i < commands.size(); i++)
            ((Command) commands.get(i)).execute();
    }

    protected void undo() throws CrystalException
    {
        for (int i = commands.size() - 1; i >= 0; i--)
            ((Command) commands.get(i)).undo();
    }

    public boolean isUndoable()
    {
        return true;
    }
}
