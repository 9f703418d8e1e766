/*
 * Holds one group selection: a field index, lower and upper bounds, sort direction, start and end
 * fields with values, and a sort-key path. equals and hashCode use only the sort keys, while
 * isSameKey also compares field index, bounds and direction but ignores the start and end fields
 * and values. writeTo stores it as record type 50 and the static read builds an empty instance and
 * reads the fields back in the same order.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

public class GroupSpec implements com.dranetor.reports.common.ReportElement
{
    /**
     * writeTo always writes VERSION_1794, and readFrom uses the same number both as the expected
     * version and to choose how values are read.
     */
    private static final int VERSION_1792 = 1792;
    private static final int VERSION_1793 = 1793;
    private static final int VERSION_1794 = 1794;
    private static final int VERSION_1794_ALT = 1794;
    /**
     * -1 marks an unset index or bound; getSpanCount treats a negative lower bound as no range.
     */
    private int fieldIndex = -1;
    private int lowerBound = -1;
    private int upperBound = -1;
    private boolean ascending = false;
    private com.dranetor.reports.common.value.FieldValue startValue = null;
    private FieldDefinition2 startField = null;
    private com.dranetor.reports.common.value.FieldValue endValue = null;
    private FieldDefinition2 endField = null;
    /**
     * Starts as IndexPath.EMPTY in every constructor, then takes the given or copied path.
     */
    private com.dranetor.reports.common.IndexPath sortKeys;

    /**
     * Used by read to get an instance that readFrom then fills.
     */
    private GroupSpec()
    {
        this.sortKeys = com.dranetor.reports.common.IndexPath.EMPTY;
    }

    public GroupSpec(int fieldIndex, int lowerBound, int upperBound, FieldDefinition2 startField, com.dranetor.reports.common.value.FieldValue startValue, FieldDefinition2 endField, com.dranetor.reports.common.value.FieldValue endValue, com.dranetor.reports.common.IndexPath sortKeys, boolean ascending)
    {
        this.sortKeys = com.dranetor.reports.common.IndexPath.EMPTY;
        this.fieldIndex = fieldIndex;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.startField = startField;
        this.startValue = startValue;
        this.endField = endField;
        this.endValue = endValue;
        this.sortKeys = sortKeys;
        this.ascending = ascending;
    }

    /**
     * Copies references, so the copy shares the source's field values, fields and sort-key path; a
     * null source leaves the defaults.
     */
    GroupSpec(GroupSpec source)
    {
        this.sortKeys = com.dranetor.reports.common.IndexPath.EMPTY;
        if (source != null)
        {
            this.fieldIndex = source.fieldIndex;
            this.lowerBound = source.lowerBound;
            this.upperBound = source.upperBound;
            this.startField = source.startField;
            this.startValue = source.startValue;
            this.endField = source.endField;
            this.endValue = source.endValue;
            this.sortKeys = source.sortKeys;
            this.ascending = source.ascending;
        }
    }

    /**
     * Two specs with different bounds or fields are equal when their sort keys are equal, matching
     * hashCode.
     */
    public boolean equals(Object object)
    {
        if (object == null)
            return false;
        if (!(object instanceof GroupSpec))
            return false;
        GroupSpec other = (GroupSpec) object;
        return this.sortKeys.equals(other.sortKeys);
    }

    public int hashCode()
    {
        return this.sortKeys.hashCode();
    }

    /**
     * Stricter than equals in bounds, field index and direction, but start and end fields and
     * values are not compared.
     */
    boolean isSameKey(GroupSpec other)
    {
        if (other == null)
            return false;
        if (this.fieldIndex != other.fieldIndex)
            return false;
        if (this.upperBound != other.upperBound)
            return false;
        if (this.lowerBound != other.lowerBound)
            return false;
        if (this.ascending != other.ascending)
            return false;
        if (!this.sortKeys.equals(other.sortKeys))
            return false;
        return true;
    }

    public int getFieldIndex()
    {
        return this.fieldIndex;
    }

    public int getLowerBound()
    {
        return this.lowerBound;
    }

    void setLowerBound(int lowerBound)
    {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound()
    {
        return this.upperBound;
    }

    void setUpperBound(int upperBound)
    {
        this.upperBound = upperBound;
    }

    public com.dranetor.reports.common.value.FieldValue getStartValue()
    {
        return this.startValue;
    }

    public com.dranetor.reports.common.value.FieldValue getEndValue()
    {
        return this.endValue;
    }

    public FieldDefinition2 getStartField()
    {
        return this.startField;
    }

    public FieldDefinition2 getEndField()
    {
        return this.endField;
    }

    public boolean isAscending()
    {
        return this.ascending;
    }

    boolean isValid()
    {
        return true;
    }

    void reset()
    {
    }

    public void onEvent(Object sender, com.dranetor.reports.common.ChangeEvent event, Object argument)
    {
    }

    /** The column of the group values: the field index. */
    int getColumnOffset()
    {
        return fieldIndex;
    }

    /** The number of groups from the lower to the upper bound; 0 when no range is set. */
    int getSpanCount()
    {
        // Example: bounds 2 and 5 give 4; bounds 3 and 2 give 0.
        return (lowerBound < 0 || upperBound < lowerBound) ? 0 : upperBound - lowerBound + 1;
    }

    int getRangeCount()
    {
        return getSpanCount();
    }

    /** Clears the bounds: no range is selected. */
    void resetRange()
    {
        lowerBound = -1;
        upperBound = -1;
    }

    public com.dranetor.reports.common.IndexPath getSortKeys()
    {
        return this.sortKeys;
    }

    void setSortKeys(com.dranetor.reports.common.IndexPath sortKeys)
    {
        this.sortKeys = sortKeys;
    }

    /**
     * The write order here must match readFrom exactly; a null field writes its value with
     * ValueType.NONE.
     */
    void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer, ReportDefinitionView view) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        ReadContext context = view.getFormatProperties();
        writer.startRecord(50, VERSION_1794, 2);
        writer.writeInt(this.fieldIndex);
        writer.writeSmallInt(this.lowerBound);
        writer.writeSmallInt(this.upperBound);
        writer.writeBoolean(this.ascending);
        context.writeFieldReference(this.startField, writer);
        com.dranetor.reports.common.value.ValueType type = this.startField == null ? com.dranetor.reports.common.value.ValueType.NONE : this.startField.getValueType();
        FieldDefinition2.writeValue(this.startValue, writer, type);
        context.writeFieldReference(this.endField, writer);
        type = this.endField == null ? com.dranetor.reports.common.value.ValueType.NONE : this.endField.getValueType();
        FieldDefinition2.writeValue(this.endValue, writer, type);
        writer.writeInt(this.sortKeys.getDepth());
        int depth = this.sortKeys.getDepth();
        // The loop includes depth, so depth+1 small ints are written, e.g. 3 for a depth of 2.
        for (int level = 0; level <= depth; level++)
            writer.writeSmallInt(this.sortKeys.getIndexAt(level));
        writer.endRecord();
    }

    static GroupSpec read(com.dranetor.reports.common.serialization.RecordReader reader, ReportDefinitionView view) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        GroupSpec spec = new GroupSpec();
        spec.readFrom(reader, view);
        return spec;
    }

    private void readFrom(com.dranetor.reports.common.serialization.RecordReader reader, ReportDefinitionView view) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        ReadContext context = view.getFormatProperties();
        com.dranetor.reports.common.serialization.RecordHeader header = reader.readRecordHeader(50, VERSION_1794, 2);
        this.fieldIndex = reader.readInt();
        this.lowerBound = reader.readSmallInt();
        this.upperBound = reader.readSmallInt();
        this.ascending = reader.readBoolean();
        this.startField = context.readFieldReference(reader);
        com.dranetor.reports.common.value.ValueType type = this.startField == null ? com.dranetor.reports.common.value.ValueType.NONE : this.startField.getValueType();
        // Records older than VERSION_1794 read the value with the flag false.
        this.startValue = FieldDefinition2.readValue(reader, type, header.version >= VERSION_1794);
        this.endField = context.readFieldReference(reader);
        type = this.endField == null ? com.dranetor.reports.common.value.ValueType.NONE : this.endField.getValueType();
        this.endValue = FieldDefinition2.readValue(reader, type, header.version >= VERSION_1794);
        int depth = reader.readInt();
        // the leading entry written before the indices is skipped
        reader.readSmallInt();
        // A depth of 0 gives IndexPath.EMPTY rather than a new path.
        if (depth != 0)
        {
            int[] indices = new int[depth];
            for (int index = 0; index < depth; index++)
                indices[index] = reader.readSmallInt();
            this.sortKeys = new com.dranetor.reports.common.IndexPath(indices);
        }
        else
            this.sortKeys = com.dranetor.reports.common.IndexPath.EMPTY;
        reader.endRecord();
    }
}
