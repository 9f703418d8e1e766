/*
 * Re-links a LinkedObject to a new end. create builds the command, resolving the sections to
 * indexes, and runs validateTarget before returning it. perform records the object's current link
 * end (section index and point), sets the object's position to the start point, and links it to
 * the end section at the end point. undo then hands the recorded end back to setLink.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ObjectLocation;
import com.dranetor.reports.common.ReportException;

/**
 * Moves a linked object given its start (section and location, where it stays) and its new end:
 * the link goes to the end section at the end point; undo puts the former link back.
 */
public class MoveLinkedObjectCommand extends TargetedCommand
{
    private final int startSectionIndex;
    private final ObjectLocation start;
    private final int endSectionIndex;
    private final ObjectLocation end;
    /**
     * Written by perform and read by undo. It stays -1 until perform runs, or when the object had
     * no linked section.
     */
    private int oldEndSectionIndex = -1;
    private BorderDefaults oldEndPosition;

    MoveLinkedObjectCommand(ReportDocument document, LinkedObject object, ReportSection startSection, ObjectLocation start,
        ReportSection endSection, ObjectLocation end)
    {
        super(document, "MoveLinkedObjectCommand", object);
        // Sections are held as indexes from findSectionIndex; perform turns the end index back
        // into a section with sectionAt when it runs.
        this.startSectionIndex = findSectionIndex(startSection);
        this.start = start;
        this.endSectionIndex = findSectionIndex(endSection);
        this.end = end;
    }

    public static ReportCommand create(ReportDocument document, LinkedObject object, ReportSection startSection, ObjectLocation start,
        ReportSection endSection, ObjectLocation end) throws ReportException
    {
        MoveLinkedObjectCommand command = new MoveLinkedObjectCommand(document, object, startSection, start, endSection, end);
        command.validateTarget();
        return command;
    }

    protected void perform() throws CrystalException
    {
        LinkedObject object = (LinkedObject) getTarget();
        // The old end is read before setLink overwrites linkedSection and linkPosition, so undo
        // gets the prior values.
        ReportSection oldEnd = object.getLinkedSection();
        // With no prior linked section this stores -1, and undo then passes null to setLink,
        // leaving the object unlinked.
        oldEndSectionIndex = oldEnd == null ? -1 : findSectionIndex(oldEnd);
        oldEndPosition = object.getLinkLocation().position;
        object.setPosition(start.position);
        object.setLink(sectionAt(endSectionIndex), end.position);
    }

    protected void undo() throws CrystalException
    {
        ((LinkedObject) getTarget()).setLink(oldEndSectionIndex < 0 ? null : sectionAt(oldEndSectionIndex), oldEndPosition);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
