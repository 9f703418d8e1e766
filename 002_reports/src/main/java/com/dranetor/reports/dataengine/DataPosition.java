package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Where formatting stands in the data: a record position, the index of the section instance at
 * that record, and the section with the place within it (bits of TOP, BOTTOM, START, AREA, GROUP,
 * FOOTER). Positions compare by record, then by index.
 */
public final class DataPosition implements Comparable
{
    /** in the part above the details (report or group header side) */
    public static final int TOP = 1;
    /** in the part below the details */
    public static final int BOTTOM = 2;
    /** at the first section of its part */
    public static final int START = 4;
    /** at an area boundary */
    public static final int AREA = 8;
    /** in a group's section */
    public static final int GROUP = 16;
    /** in a footer section */
    public static final int FOOTER = 32;

    private final RecordPosition recordPosition;
    private final int index;
    private final SectionCode section;
    private final int place;

    public DataPosition(RecordPosition recordPosition, int index)
    {
        this(recordPosition, index, null, 0);
    }

    public DataPosition(RecordPosition recordPosition, int index, SectionCode section, int place)
    {
        this.recordPosition = recordPosition;
        this.index = index;
        this.section = section;
        this.place = place;
    }

    public RecordPosition getRecordPosition()
    {
        return this.recordPosition;
    }

    public int getIndex()
    {
        return this.index;
    }

    public SectionCode getSection()
    {
        return this.section;
    }

    public boolean isValid()
    {
        return this.recordPosition != null;
    }

    public boolean isTop()
    {
        return (this.place & TOP) != 0;
    }

    public boolean isBottom()
    {
        return (this.place & BOTTOM) != 0;
    }

    public boolean isTopStart()
    {
        return this.isTop() && (this.place & START) != 0;
    }

    public boolean isBottomStart()
    {
        return this.isBottom() && (this.place & START) != 0;
    }

    public boolean isTopArea()
    {
        return this.isTop() && (this.place & AREA) != 0;
    }

    public boolean isBottomArea()
    {
        return this.isBottom() && (this.place & AREA) != 0;
    }

    public boolean isGroup()
    {
        return (this.place & GROUP) != 0;
    }

    public boolean isGroupStart()
    {
        return this.isGroup() && (this.place & START) != 0;
    }

    public boolean isFooter()
    {
        return (this.place & FOOTER) != 0;
    }

    public int compareTo(Object other)
    {
        DataPosition o = (DataPosition) other;
        int byRecord = this.recordPosition.compareTo(o.recordPosition);
        if (byRecord != 0)
        {
            return byRecord;
        }
        return this.index < o.index ? -1 : (this.index == o.index ? 0 : 1);
    }

    public int compareTo(DataPosition other)
    {
        return this.compareTo((Object) other);
    }
}
