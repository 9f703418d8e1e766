package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves report objects out of their sections (DeleteSectionCommand moves the chart, map and OLAP
 * objects of a section it deletes): each object goes, at its position, to the section next to its
 * own in the same area (the one before it, or the one after it for the area's first section).
 */
public class MoveObjectsCommand extends ReportCommand
{
    /** One move command per object, in list order. */
    private final List commands = new ArrayList();

    private MoveObjectsCommand(ReportDocument document)
    {
        super(document, "MoveObjectsCommand");
    }

    public static MoveObjectsCommand create(ReportDocument document, List objects) throws CrystalException
    {
        if (document == null || objects == null)
            throw new InvalidArgumentException();
        MoveObjectsCommand command = new MoveObjectsCommand(document);
        for (int i = 0; i < objects.size(); i++)
        {
            ReportObject object = (ReportObject) objects.get(i);
            ReportSection target = neighbourSection(object.getSection());
            if (target == null)
                throw new InvalidArgumentException();
            command.commands.add(MoveObjectCommand.create(document, object, target, object.getPosition(), null, null));
        }
        return command;
    }

    /** The section before the given one in its area, or the one after it when it is the first; null when it is alone. */
    private static ReportSection neighbourSection(ReportSection section)
    {
        if (section == null || section.getArea() == null)
            return null;
        Area area = section.getArea();
        int index = area.indexOfSection(section);
        if (index > 0)
            return area.getSection(index - 1);
        return area.getSectionCount() > 1 ? area.getSection(1) : null;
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
