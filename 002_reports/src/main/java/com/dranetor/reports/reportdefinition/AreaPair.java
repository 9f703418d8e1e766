package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/** The code of an area pair: its kind and, for a group pair, the group index (0 otherwise). */
public class AreaPair
{
    private final AreaKind kind;
    private final int groupIndex;

    public AreaPair(AreaKind kind, int groupIndex)
    {
        this.kind = kind;
        this.groupIndex = groupIndex;
    }

    public AreaKind getKind()
    {
        return kind;
    }

    public AreaKind getAreaType()
    {
        return kind;
    }

    public AreaKind getAreaCode()
    {
        return kind;
    }

    public AreaKind getFirst()
    {
        return kind;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public int getAreaIndex()
    {
        return groupIndex;
    }

    public int getPairIndex()
    {
        return groupIndex;
    }

    public int getSecond()
    {
        return groupIndex;
    }

    // The pair flags SectionLayout forwards are its kind, in AreaKind order (page, report, group,
    // detail): callers cast an isSuppressBlank pair to SectionLayout.GroupAreaPair
    // (SectionElementCollection, SummaryField2) and give an isKeepTogether source the whole-report
    // index 0 (SummaryField2.writeSource).
    public boolean isHidden()
    {
        return kind == AreaKind.PAGE;
    }

    public boolean isKeepTogether()
    {
        return kind == AreaKind.REPORT;
    }

    public boolean isSuppressBlank()
    {
        return kind == AreaKind.GROUP;
    }

    public boolean isEmpty()
    {
        return kind == AreaKind.DETAIL;
    }

    /** Kind code, group index. */
    public void writeRecord(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(kind.getCode());
        writer.writeInt(groupIndex);
    }

    public static AreaPair readRecord(RecordReader reader) throws SerializationException
    {
        AreaKind kind = AreaKind.fromValue(reader.readInt());
        return new AreaPair(kind, reader.readInt());
    }

    public static void writeStream(ObjectWriter writer, AreaPair code) throws SerializationException
    {
        code.writeRecord(writer);
    }

    public static AreaPair readStream(RecordReader reader) throws SerializationException
    {
        return readRecord(reader);
    }

    public boolean equals(Object o)
    {
        return o instanceof AreaPair && ((AreaPair) o).kind == kind && ((AreaPair) o).groupIndex == groupIndex;
    }

    public int hashCode()
    {
        return kind.hashCode() * 31 + groupIndex;
    }
}
