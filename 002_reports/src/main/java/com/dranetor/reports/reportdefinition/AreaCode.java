package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Identity of an area: its kind (page, report, group, detail), its group level (0 outside groups)
 * and whether it is the header side of its pair. A pair's primary side (SectionLayout builds it with
 * header true) is the header; the detail area is the primary side of the detail pair.
 * The area's height (Area.getHeight/setHeight) rides along; it is not part of the identity.
 */
public final class AreaCode
{
    public static final AreaCode DEFAULT = new AreaCode(AreaKind.NONE, 0, true);
    /** The report header and report footer areas (the report-level areas). */
    public static final AreaCode REPORT_HEADER = new AreaCode(AreaKind.REPORT, 0, true);
    public static final AreaCode REPORT_FOOTER = new AreaCode(AreaKind.REPORT, 0, false);

    private final AreaKind kind;
    private final int groupLevel;
    private final boolean header;
    private final int height;

    public AreaCode(AreaKind kind, int groupLevel, boolean header)
    {
        this(kind, groupLevel, header, 0);
    }

    public AreaCode(AreaKind kind, int groupLevel, boolean header, int height)
    {
        this.kind = kind == null ? AreaKind.NONE : kind;
        this.groupLevel = groupLevel;
        this.header = header;
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    public AreaKind getAreaKind()
    {
        return kind;
    }

    public AreaKind getAreaType()
    {
        return kind;
    }

    public AreaKind getAreaPairKind()
    {
        return kind;
    }

    public AreaKind getKind()
    {
        return kind;
    }

    public int getGroupLevel()
    {
        return groupLevel;
    }

    public int getGroupNumber()
    {
        return groupLevel;
    }

    public int getGroupIndex()
    {
        return groupLevel;
    }

    public boolean isHeader()
    {
        return header;
    }

    public boolean isDetail()
    {
        return kind == AreaKind.DETAIL;
    }

    public boolean isDetailArea()
    {
        return isDetail();
    }

    public boolean isGroup()
    {
        return kind == AreaKind.GROUP;
    }

    public boolean isGroupArea()
    {
        return isGroup();
    }

    /** Group areas and the detail area sit inside the groups. */
    public boolean isGrouped()
    {
        return kind == AreaKind.GROUP || kind == AreaKind.DETAIL;
    }

    // Flags of the area that follow from its kind and side (Area forwards them):
    /** Headers of page and group areas are repeated when their content runs on to the next page. */
    public boolean isForRepeat()
    {
        return header && (kind == AreaKind.PAGE || kind == AreaKind.GROUP);
    }

    /** The report footer prints on the last page. */
    public boolean isPrintOnLastPage()
    {
        return kind == AreaKind.REPORT && !header;
    }

    /** Page areas print on every page. */
    public boolean isRepeatOnPage()
    {
        return kind == AreaKind.PAGE;
    }

    /** Page areas are fitted to the page (they take their place on each page). */
    public boolean isFitToPage()
    {
        return kind == AreaKind.PAGE;
    }

    /** Areas outside the page frame grow with their content; page areas keep their height. */
    public boolean isResizable()
    {
        return kind != AreaKind.PAGE;
    }

    /** A page area cannot force a page break (PagingSectionFormatter.forcesPaging). */
    public boolean allowsForcedPaging()
    {
        return kind != AreaKind.PAGE;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof AreaCode))
            return false;
        AreaCode other = (AreaCode)o;
        return kind == other.kind && groupLevel == other.groupLevel && header == other.header;
    }

    public int hashCode()
    {
        return (kind.getCode() * 31 + groupLevel) * 2 + (header ? 1 : 0);
    }

    public String toString()
    {
        return kind + (kind == AreaKind.GROUP ? String.valueOf(groupLevel) : "") + (header ? " header" : " footer");
    }

    /** Kind code, group level, header flag. */
    public void writeRecord(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(kind.getCode());
        writer.writeInt(groupLevel);
        writer.writeBoolean(header);
    }

    public static AreaCode readRecord(RecordReader reader) throws SerializationException
    {
        AreaKind kind = AreaKind.fromValue(reader.readInt());
        int level = reader.readInt();
        boolean header = reader.readBoolean();
        return new AreaCode(kind, level, header);
    }

    public static void save(ObjectWriter writer, AreaCode code) throws SerializationException
    {
        (code == null ? DEFAULT : code).writeRecord(writer);
    }

    public static AreaCode load(RecordReader reader) throws SerializationException
    {
        return readRecord(reader);
    }
}
