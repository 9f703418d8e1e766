/*
 * Wraps a report area as a formatted container whose children are section objects, and answers
 * layout questions from the area's definition. For page breaks it also consults the first and last
 * sections: a break before counts if the area or its first section asks for one, and a break after
 * counts if the area or its last section does. It also carries a spacing value that is set and
 * read from outside.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionProperties;

public class AreaObject extends FormattedContainer
{
    private final Area areaFormat;
    private int spacing = 0;
    private final SectionProperties areaDefinition;

    public AreaObject(Boundary top, Boundary bottom, Area area, SectionProperties areaDefinition)
    {
        super(top, bottom,0);
        areaFormat = area;
        this.areaDefinition = areaDefinition;
    }

    public String toString()
    {
        return "Formatted area object (" + areaFormat.getName() + " : " + areaFormat.getDisplayName() + ")";
    }

    public boolean isSuppressed()
    {
        return areaDefinition.isHidingArea();
    }

    public boolean isLocked()
    {
        // An area that has child objects is always treated as locked, whatever its keep-together
        // setting says.
        if (areaFormat.hasChildObjects())
            return true;

        return areaDefinition.isKeepTogether();
    }

    public boolean isFirstSuppressed()
    {
        if (areaDefinition.isNewPageBefore())
            return true;

        // With no section children there is nothing else to consult, so the area's own flag alone
        // decides.
        FormattedSectionObject sectionObject = getFirstSection();
        if (sectionObject == null)
            return false;

        return sectionObject.getSectionFormat().isNewPageBefore();
    }

    public boolean isLastSuppressed()
    {
        if (areaDefinition.isNewPageAfter())
            return true;

        FormattedSectionObject sectionObject = getLastSection();
        if (sectionObject == null)
            return false;

        return sectionObject.getSectionFormat().isNewPageAfter();
    }

    public boolean isSplittable()
    {
        // Only an area that prints at the bottom of the page and is not floating may be split.
        if (areaDefinition.isPrintAtBottomOfPage() && !isFloating())
            return true;

        return false;
    }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public int getSpacing()
    {
        return spacing;
    }

    private FormattedSectionObject getFirstSection()
    {
        if (getChildCount() == 0)
            return null;

        FormattedPage firstChild = getChild(0);
        // Children are expected to be sections only; the assertion checks this before the cast.
        CommonUtil.Assert.check(firstChild instanceof FormattedSectionObject);
        return (FormattedSectionObject) firstChild;
    }

    private FormattedSectionObject getLastSection()
    {
        if (getChildCount() == 0)
            return null;

        FormattedPage lastChild = getChild(getChildCount() - 1);
        CommonUtil.Assert.check(lastChild instanceof FormattedSectionObject);
        return (FormattedSectionObject) lastChild;
    }

    public Object getReportObject()
    {
        return areaFormat;
    }
}
