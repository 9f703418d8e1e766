package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * A value a conditional rule compares with: its value type and the value (null when none).
 */
public class ComparisonValue
{
    private final ValueType valueType;
    private final FieldValue value;

    ComparisonValue(ValueType valueType, FieldValue value)
    {
        this.valueType = valueType;
        this.value = value;
    }

    public FieldValue getValue()
    {
        return value;
    }

    /** The value as text (empty without a value). */
    public String getText()
    {
        return value == null ? "" : value.toString();
    }

    /** Writes the value type code, then the value with its size. */
    void write(ObjectWriter writer) throws ReportException
    {
        writer.writeInt(valueType.getCode());
        FieldDefinition2.writeValue(value, writer, valueType);
    }

    static ComparisonValue read(RecordReader reader) throws ReportException
    {
        ValueType type = ValueType.fromCode(reader.readInt());
        return new ComparisonValue(type, FieldDefinition2.readValue(reader, type, true));
    }

    /** The older layout: the value size is an unsigned short. */
    static ComparisonValue readLegacy(RecordReader reader) throws ReportException
    {
        ValueType type = ValueType.fromCode(reader.readInt());
        return new ComparisonValue(type, FieldDefinition2.readValue(reader, type, false));
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof ComparisonValue))
            return false;
        ComparisonValue that = (ComparisonValue) other;
        return valueType == that.valueType
            && (value == null ? that.value == null : value.equals(that.value));
    }

    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
    }
}
