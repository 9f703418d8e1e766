/*
 * Checks a proposed new order for the sections of one area, installs it on that area, and can put
 * the earlier order back. create rejects null or empty input and any list that fails
 * isValidSectionOrder. Because of that, execute and undo can take the area from the first entry.
 * originalOrder is filled only by saveOriginalOrder, which must run before execute for undo to
 * restore anything. Both execute and undo notify the document afterwards.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReorderSectionsCommand extends ReportCommand
{

    private final List sections;

    private List originalOrder;

    /**
     * Returns false unless every element is a ReportSection and all share one area. No section may
     * come before the section of a drawing object that ends in it. The list must also hold exactly
     * the area's section count and contain every section of the area.
     */
    private static boolean isValidSectionOrder(List sections)  {
        Area area = null;

        int i = 0;
        int size = sections.size();
        while (i < size)
        {
            Object o = sections.get(i);
            if (!(o instanceof ReportSection))
            {
                return false;
            }

            ReportSection section = (ReportSection) o;

            // Check that all sections belong to the same area
            area = (area == null) ? section.getArea() : area;
            if (area != section.getArea())
            {
                return false;
            }

            // Check that there are no backward links after re-ordering
            Iterator it = section.getEndingObjects().iterator();

            while (it.hasNext())
            {
                Object o1 = it.next();
                if (!(o1 instanceof DrawingObject))
                {
                    return false;
                }

                DrawingObject item = (DrawingObject) o1;

                // indexOf gives -1 for a section outside the list, which passes. A section at
                // index 1 ending an object whose section sits at index 3 fails the check.
                int linkedIndex = sections.indexOf(item.getSection());

                if (linkedIndex > i)
                {
                    return false;
                }
            }
            i++;
        }

        // Check that all sections in the area are included
        if (sections.size() != area.getSectionCount()
                || !sections.containsAll(area.getSectionList()))
        {
            return false;
        }

        return true;
    }

    public static Command create(ReportDocument sde, List sections)
            throws InvalidArgumentException  {
        if (sde == null || sections == null || sections.size() < 1)
        {
            throw new InvalidArgumentException();
        }
        if (!isValidSectionOrder(sections))
        {
            throw new InvalidArgumentException();
        }

        return new ReorderSectionsCommand(sde, sections);
    }

    private ReorderSectionsCommand(ReportDocument sde, List sections)
    {
        super(sde, "ReorderSectionsCommand");
        this.sections = sections;
    }

    protected void saveOriginalOrder()
    {
        Area area = ((ReportSection) sections.get(0)).getArea();
        // Copied, so the snapshot stays as it was when execute later installs the new list.
        originalOrder = new ArrayList(area.getSectionList());
    }

    protected void execute() throws CrystalException  {
        Area area = ((ReportSection) sections.get(0)).getArea();
        area.setSections(sections);
        getDocument().notifyChanged();
    }

    /**
     * Relies on saveOriginalOrder having run earlier, since originalOrder is set nowhere else.
     */
    protected void undo() throws CrystalException  {
        Area area = ((ReportSection) sections.get(0)).getArea();
        area.setSections(originalOrder);
        getDocument().notifyChanged();
    }

    public boolean isUndoable()
    {
        return true;
    }
}
