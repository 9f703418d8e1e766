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
    /** The multi-column layout a request sets: width of one detail column, the page width it was laid out on, the print direction and whether groups are formatted in the columns too (kept while the document is open). */
    private int detailWidth;
    private int pageWidth;
    private PrintDirection printDirection = PrintDirection.ACROSS_THEN_DOWN;
    private boolean formatGroups;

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

    /**
     * A multi-column layout: detail columns of a width, side by side on the page width with the
     * horizontal gap between them (as many as fit, at least one) and the vertical gap between
     * records, printed in a direction. The name and description the layout is given are not kept.
     */
    public SectionLimits(String name, String description, int detailWidth, int pageWidth, int horizontalGap, int verticalGap,
            PrintDirection printDirection, boolean formatGroups)
    {
        this(horizontalGap, 0, 0, horizontalGap, LayoutOrder.NONE,
            detailWidth + horizontalGap > 0 ? Math.max(1, (pageWidth + horizontalGap) / (detailWidth + horizontalGap)) : 1,
            verticalGap, false, false);
        this.detailWidth = detailWidth;
        this.pageWidth = pageWidth;
        this.printDirection = printDirection;
        this.formatGroups = formatGroups;
    }

    public int getDetailWidth()
    {
        return detailWidth;
    }

    public int getPageWidth()
    {
        return pageWidth;
    }

    public PrintDirection getPrintDirection()
    {
        return printDirection;
    }

    public boolean isFormatGroups()
    {
        return formatGroups;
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
