package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The multi-column layout of a report: gaps between columns and across, the fixed section height,
 * spacing, how many groups and how many limits (columns) apply, the layout order, whether the
 * layout is extended and whether footers are included. DEFAULT is one column with no gaps.
 */
public final class SectionLimits
{
    public static final SectionLimits DEFAULT = new SectionLimits(0, 0, 0, 0, LayoutOrder.NONE, 0, 0, false, false);

    private final int columnGap;
    private final int fixedHeight;
    private final int groupCount;
    private final int horizontalGap;
    private final LayoutOrder layoutOrder;
    private final int limitCount;
    private final int spacing;
    private final boolean extended;
    private final boolean footerIncluded;

    private SectionLimits(int columnGap, int fixedHeight, int groupCount, int horizontalGap, LayoutOrder layoutOrder, int limitCount,
            int spacing, boolean extended, boolean footerIncluded)
    {
        this.columnGap = columnGap;
        this.fixedHeight = fixedHeight;
        this.groupCount = groupCount;
        this.horizontalGap = horizontalGap;
        this.layoutOrder = layoutOrder;
        this.limitCount = limitCount;
        this.spacing = spacing;
        this.extended = extended;
        this.footerIncluded = footerIncluded;
    }

    public int getColumnGap()
    {
        return columnGap;
    }

    public int getFixedHeight()
    {
        return fixedHeight;
    }

    /** Sections keep an absolute height (a fixed height is set). */
    public boolean isAbsoluteHeight()
    {
        return getFixedHeight() != 0;
    }

    public int getGroupCount()
    {
        return groupCount;
    }

    public int getHorizontalGap()
    {
        return horizontalGap;
    }

    public LayoutOrder getLayoutOrder()
    {
        return layoutOrder;
    }

    /** The order multi-column details print in: sorted layout goes down, then across. */
    public PrintDirection getPrintDirection()
    {
        return layoutOrder == LayoutOrder.SORTED ? PrintDirection.DOWN_THEN_ACROSS : PrintDirection.ACROSS_THEN_DOWN;
    }

    public int getLimitCount()
    {
        return limitCount;
    }

    public int getSpacing()
    {
        return spacing;
    }

    public boolean isExtended()
    {
        return extended;
    }

    public boolean isFooterIncluded()
    {
        return footerIncluded;
    }

    /** Written in field order, for read. */
    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(columnGap);
        writer.writeInt(fixedHeight);
        writer.writeInt(groupCount);
        writer.writeInt(horizontalGap);
        writer.writeInt(layoutOrder.ordinal());
        writer.writeInt(limitCount);
        writer.writeInt(spacing);
        writer.writeBoolean(extended);
        writer.writeBoolean(footerIncluded);
    }

    public static SectionLimits read(RecordReader reader) throws SerializationException
    {
        return new SectionLimits(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(),
            LayoutOrder.values()[reader.readInt()], reader.readInt(), reader.readInt(), reader.readBoolean(), reader.readBoolean());
    }
}
