/*
 * Bundles child commands into one command: addCommand appends them, execute runs each in the order
 * added, and undo walks the list from the end, so the last command executed is the first one
 * undone.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * A command made of other commands: execute runs them in order, undo undoes them in reverse.
 */
public abstract class CompositeCommand extends ReportCommand
{
    private final List commands = new ArrayList();

    protected CompositeCommand(ReportDocument document, String commandName)
    {
        super(document, commandName);
    }

    protected void addCommand(Command command)
    {
        commands.add(command);
    }

    protected void execute() throws CrystalException
    {
        for (int i = 0; i < commands.size(); i++)
            ((Command)commands.get(i)).execute();
    }

    protected void undo() throws CrystalException
    {
        for (int i = commands.size() - 1; i >= 0; i--)
            ((Command)commands.get(i)).undo();
    }

    public boolean isUndoable()
    {
        // Reports itself undoable regardless of what its children are.
        return true;
    }
}
