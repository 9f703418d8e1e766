package com.dranetor.reports.reportdefinition;

/**
 * A report object linked to data (fields, subreports).
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class LinkedObject extends ReportObject
{
    LinkedObject(SectionContract section)
    {
        super(section);
    }

    /** The section the object is linked to (its other end), and the point of the link there. */
    private ReportSection linkedSection;
    private com.dranetor.reports.common.BorderDefaults linkPosition = com.dranetor.reports.common.BorderDefaults.ZERO;

    /** The section the object sits in. */
    public ReportSection getOwnerSection()
    {
        return getSection();
    }

    /** Where the object sits: its position and its section's number. */
    public com.dranetor.reports.common.ObjectLocation getLocation()
    {
        return new com.dranetor.reports.common.ObjectLocation(getPosition(), getSection().getSectionNumber());
    }

    public ReportSection getLinkedSection()
    {
        return linkedSection;
    }

    /** Where the link ends: its point and the linked section's number (-1 without one). */
    public com.dranetor.reports.common.ObjectLocation getLinkLocation()
    {
        return new com.dranetor.reports.common.ObjectLocation(linkPosition, linkedSection == null ? -1 : linkedSection.getSectionNumber());
    }

    /** Links the object to the given section (null: to none). */
    public void linkTo(ReportSection section)
    {
        this.linkedSection = section;
    }

    /** Moves the end of the link to a point in a section. */
    void setLink(ReportSection section, com.dranetor.reports.common.BorderDefaults position)
    {
        this.linkedSection = section;
        this.linkPosition = position;
    }
}
