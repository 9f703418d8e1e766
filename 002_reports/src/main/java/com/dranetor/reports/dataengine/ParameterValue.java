/*
 * Holds the current values of one report parameter field, together with a flag telling whether a
 * value was explicitly specified, and stores them in archive records. Values come in through
 * addValue (user input, where an unfiltered field keeps only the latest) or addCurrentValue
 * (engine-derived). They are checked by isUsable and read back singly or merged by
 * getCombinedValue. write and readValues must stay mirror images: range parameters are stored as
 * start/end pairs followed by one flag word per pair, and reading rebuilds RangeValue objects or,
 * where a pair is a closed single point, plain values. The field is looked up by its index through
 * matchesKey.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.ArchiveLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import java.util.ArrayList;
import java.util.List;

class ParameterValue
    implements ReportElement, ChangeListener, com.dranetor.reports.common.collections.KeyedElement
{

    /**
     * Used only by read, which fills in the field and the values from a record.
     */
    private ParameterValue()
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
    }

    public ParameterValue(ParameterFieldDefinition field)
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
        parameterField = field;
    }

    /**
     * Takes the given field rather than the source's, so a value set can be moved onto another
     * definition; the list is a new one holding the same value objects.
     */
    public ParameterValue(ParameterFieldDefinition field, ParameterValue source)
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
        if(source != null)
        {
            parameterField = field;
            values.addAll(source.values);
            valueSpecified = source.valueSpecified;
        }
    }

    public ParameterValue(ParameterValue source)
    {
        this(source.parameterField, source);
    }

    public void onEvent(Object sender, ChangeEvent event, Object info)
    {
    }

    /**
     * Replaces field, values and flag; unlike copyValuesFrom it also adopts the source's field.
     */
    public void copyFrom(ParameterValue source)
    {
        parameterField = source.parameterField;
        values.clear();
        values.addAll(source.values);
        valueSpecified = source.valueSpecified;
    }

    /**
     * Fields are compared by identity and values in order, with null equal only to null, so two
     * lists holding the same values in a different order are unequal.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof ParameterValue))
            return false;
        ParameterValue other = (ParameterValue)obj;
        if(parameterField != other.parameterField)
            return false;
        int count = values.size();
        if(count != other.values.size())
            return false;
        if(valueSpecified != other.valueSpecified)
            return false;
        for(int j = 0; j < count; j++)
            if(values.get(j) == null)
            {
                if(other.values.get(j) != null)
                    return false;
            } else
            if(!values.get(j).equals(other.values.get(j)))
                return false;

        return true;
    }

    public int hashCode()
    {
        int i = 17;
        int j = 37 * (parameterField != null ? parameterField.hashCode() : 0);
        return 37 * values.hashCode();
    }

    /**
     * Used for keyed lookup: the key is the Integer index of the field, the same index write
     * stores, and any other key type never matches; requires a non-null field.
     */
    public boolean matchesKey(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof Integer))
            return false;
        Integer key = (Integer)obj;
        return parameterField.getIndex() == key.intValue();
    }

    public ParameterFieldDefinition getParameterField()
    {
        return parameterField;
    }

    void setValueSpecified()
    {
        valueSpecified = true;
    }

    boolean isValueSpecified()
    {
        return valueSpecified;
    }

    /**
     * Usable only when the field is still in its container or is shared, and a value is held; a
     * field allowing null also accepts an empty list once a null was explicitly specified through
     * addValue.
     */
    boolean isUsable()
    {
        if(parameterField == null)
            return false;
        if(!parameterField.getContainer().contains(parameterField) && !parameterField.isShared())
            return false;
        if(parameterField.allowsNull())
        {
            if(values.isEmpty() && !isValueSpecified())
                return false;
        } else
        if(values.isEmpty())
            return false;
        if(parameterField.isRange() != isRangeParameter())
            return false;
        return true;
    }

    public int getValueCount()
    {
        return values.size();
    }

    public FieldValue getValue(int i)
    {
        return (FieldValue)values.get(i);
    }

    /**
     * Example: a non-filtered field with one value returns that value itself, while a filtered
     * field with one or more values always gets them wrapped, as a mixed range list when
     * multi-valued, otherwise as a plain array; an empty list gives null.
     */
    public FieldValue getCombinedValue()
    {
        if(values.size() == 0)
            return null;
        if(values.size() == 1 && !parameterField.filtered())
            return (FieldValue)values.get(0);
        // Reaching here with an unfiltered field means it holds two or more values.
        Assert.check(parameterField.filtered(), "There is more than one value for a parameter which does not allow multiple values");
        if(parameterField.multiValue())
            return ArrayValue.fromMixedRangeList(values);
        else
            return ArrayValue.fromList(values);
    }

    /**
     * User input path: on an unfiltered field each call replaces earlier values. A null marks the
     * value as specified only when the field allows null and is never stored; on an unfiltered
     * field that forbids null it leaves the set cleared and unspecified.
     */
    void addValue(FieldValue value)
    {
        if(parameterField != null && !parameterField.filtered())
            clearValues();
        if(value != null || value == null && parameterField.allowsNull())
            valueSpecified = true;
        if(value != null)
            values.add(value);
    }

    boolean isRangeParameter()
    {
        if(parameterField == null)
            return false;
        else
            return parameterField.isRange();
    }

    void clearValues()
    {
        values.clear();
        valueSpecified = false;
    }

    /**
     * Writes one record in the layout readValues expects: field index, type code, range flag,
     * stored value count, the values, flag count and flags, a constant false, then the specified
     * flag.
     */
    void write(ObjectWriter writer)
        throws ReportException, SerializationException
    {
        writer.startRecord(49, FORMAT_CURRENT, 4);
        writer.writeUInt16(parameterField.getIndex());
        ValueType type = parameterField.getValueType();
        writer.writeByte(type.getCode());
        boolean isRange = isRangeParameter();
        writer.writeBoolean(isRange);
        int valueCount = getValueCount();
        // Ranges take two slots each, e.g. three range values are written as six.
        int storedCount = valueCount;
        if(isRange)
            storedCount *= 2;
        writer.writeCount(storedCount);
        for(int k = 0; k < valueCount; k++)
        {
            FieldValue value = getValue(k);
            if(isRange)
            {
                // A range with one missing end writes the present end in both slots; the null-end
                // flag written below restores the missing side on read.
                if(value instanceof RangeValue)
                {
                    RangeValue range = (RangeValue)value;
                    FormulaValue startValue = range.getStartValue();
                    FormulaValue endValue = range.getEndValue();
                    Assert.check(startValue != null || endValue != null);
                    FieldDefinition2.writeValue(startValue != null ? startValue : endValue, writer, type);
                    FieldDefinition2.writeValue(endValue != null ? endValue : startValue, writer, type);
                } else
                {
                    // A plain value in a range parameter is written as the closed pair [v, v].
                    FieldDefinition2.writeValue(value, writer, type);
                    FieldDefinition2.writeValue(value, writer, type);
                }
            } else
            {
                FieldDefinition2.writeValue(value, writer, type);
            }
        }

        // One flag word per range value; non-range parameters write a count of zero.
        int flagCount = isRange ? valueCount : 0;
        writer.writeCount(flagCount);
        for(int k = 0; k < flagCount; k++)
        {
            int flags = 0;
            FieldValue value = getValue(k);
            if(value instanceof RangeValue)
            {
                RangeValue range = (RangeValue)value;
                if(range.getIncludeStart())
                    flags |= RANGE_INCLUDE_START;
                if(range.getIncludeEnd())
                    flags |= RANGE_INCLUDE_END;
                if(range.getStartValue() == null)
                    flags |= RANGE_START_NULL;
                if(range.getEndValue() == null)
                    flags |= RANGE_END_NULL;
            } else
            {
                // 3 is RANGE_INCLUDE_START | RANGE_INCLUDE_END, matching the [v, v] pair. Example:
                // a range with inclusive start and no end gets 2 | 4 = 6.
                flags = 3;
            }
            writer.writeFlags(flags);
        }

        // Slot that readValues reads and discards.
        writer.writeBoolean(false);
        writer.writeBoolean(valueSpecified);
        writer.endRecord();
    }

    /**
     * Builds a value set from the next record; the field is resolved through the view's parameter
     * list by the stored index.
     */
    static ParameterValue read(RecordReader reader, ReportDefinitionView view)
        throws ReportException, SerializationException
    {
        ParameterValue value = new ParameterValue();
        value.readValues(reader, view);
        return value;
    }

    private void readValues(RecordReader reader, ReportDefinitionView view)
        throws ReportException, SerializationException
    {
        RecordHeader header = reader.startRecord(49, FORMAT_CURRENT, 2);
        int fieldIndex = reader.readUInt16();
        Assert.check(fieldIndex >= 0 && fieldIndex < 0xffff);
        ParameterFieldDefinition field = view.getParameterFields().getField(fieldIndex);
        // An index with no matching field in this view fails the load instead of leaving the value
        // without a field.
        if(field == null)
            throw new ArchiveLoadException(DataEngineResources.getFactory(), "FailedtoLoadParameterValue");
        Assert.check(parameterField == null);
        parameterField = field;
        ValueType type = ValueType.fromCode(reader.readByte());
        view.getParameterFields();
        // Legacy records carry a single value and no range flags; addValue applies the usual
        // specified-flag rules to it.
        if(header.version == FORMAT_LEGACY)
        {
            FieldValue value = FieldDefinition2.readValue(reader, type, header.version >= FORMAT_V3);
            Assert.check(values.isEmpty());
            addValue(value);
        } else
        {
            // Skips the stored range flag; whether values are ranges is decided by the field
            // definition instead.
            reader.readBoolean();
            int valueCount = reader.readCount();
            ArrayList stored = new ArrayList();
            for(int l = 0; l < valueCount; l++)
                stored.add(FieldDefinition2.readValue(reader, type, header.version >= FORMAT_V3));

            int flagCount = reader.readCount();
            int flags[] = new int[flagCount];
            for(int i = 0; i < flagCount; i++)
            {
                flags[i] = reader.readFlags();
            }

            // Trailing booleans are optional so shorter records still load; when the specified
            // flag is absent the value counts as specified.
            if(reader.getRemainingBytes() > 0)
                reader.readBoolean();
            valueSpecified = true;
            if(reader.getRemainingBytes() > 0)
                valueSpecified = reader.readBoolean();
            // Each stored pair becomes one value. Example: pair (a, b) with flags 6 gives
            // includeStart true, includeEnd false and no end, so RangeValue(a, null, true, false).
            if(isRangeParameter())
            {
                Assert.check(stored.size() % 2 == 0);
                Assert.check(flagCount == stored.size() / 2);
                int pairCount = stored.size() / 2;
                for(int pair = 0; pair < pairCount; pair++)
                {
                    FormulaValue startValue = (FormulaValue)stored.get(2 * pair);
                    FormulaValue endValue = (FormulaValue)stored.get(2 * pair + 1);
                    boolean includeStart = true;
                    boolean includeEnd = true;
                    boolean hasStart = true;
                    boolean hasEnd = true;
                    // Pairs without a flag word default to a closed range with both ends present.
                    if(pair < flagCount)
                    {
                        int pairFlags = flags[pair];
                        includeStart = (pairFlags & RANGE_INCLUDE_START) != 0;
                        includeEnd = (pairFlags & RANGE_INCLUDE_END) != 0;
                        hasStart = (pairFlags & RANGE_START_NULL) == 0;
                        hasEnd = (pairFlags & RANGE_END_NULL) == 0;
                    }
                    Assert.check(hasStart || hasEnd);
                    if(startValue == null && endValue == null)
                    {
                        Assert.check(false);
                        values.add(null);
                    } else
                    if(parameterField.allowsDiscreteValues() && startValue != null && startValue.equals(endValue) && hasStart && hasEnd && includeStart && includeEnd)
                        values.add(startValue);
                    else
                    {
                        // A closed pair with equal present ends on a field allowing discrete
                        // values was turned back into the single value above, which is how a plain
                        // value written as [v, v] round-trips; everything else becomes a range.
                        RangeValue range = RangeValue.fromStartAndEndValues(hasStart ? startValue : null, hasEnd ? endValue : null, includeStart, includeEnd);
                        values.add(range);
                    }
                }

            } else
            {
                // Non-range parameters store one value per slot and carry no flags.
                Assert.check(flagCount == 0);
                values.addAll(stored);
            }
        }
        reader.endRecord();
    }

    /** The field these values are for. */
    public ParameterFieldDefinition getFieldDefinition()
    {
        return parameterField;
    }

    public ParameterFieldDefinition getDefinition()
    {
        return parameterField;
    }

    public int getCurrentValueCount()
    {
        return getValueCount();
    }

    public FieldValue getCurrentValue(int i)
    {
        return getValue(i);
    }

    /** The value the engine uses: see getCombinedValue(). */
    public FieldValue getCurrentValue()
    {
        return getCombinedValue();
    }

    /** Whether there is a value to use, or an explicit (null) specification. */
    public boolean hasCurrentValue()
    {
        return !values.isEmpty() || valueSpecified;
    }

    /** Values the engine put in (addCurrentValue) without the user specifying any. */
    public boolean isDerived()
    {
        return !valueSpecified && !values.isEmpty();
    }

    public boolean isValid()
    {
        return isUsable();
    }

    /** Clears the values; whether a value was specified is kept. */
    void clearCurrentValues()
    {
        values.clear();
    }

    /** Adds a value the engine derived (e.g. a default); it does not count as specified. */
    void addCurrentValue(FieldValue value)
    {
        if(value != null)
            values.add(value);
    }

    /** Takes the values and the specified flag of another; the field stays. */
    void copyValuesFrom(ParameterValue source)
    {
        values.clear();
        values.addAll(source.values);
        valueSpecified = source.valueSpecified;
    }

    private ParameterFieldDefinition parameterField;
    /**
     * FieldValue objects in the order they were added.
     */
    private List values;
    /**
     * Set when a value was specified, including an explicit null, so an explicit null can be told
     * apart from no input at all.
     */
    private boolean valueSpecified;
    private static final int FORMAT_LEGACY = 1792;
    private static final int FORMAT_V2 = 1793;
    private static final int FORMAT_V3 = 1794;
    private static final int FORMAT_CURRENT = 1794;
    /**
     * Bits of the per-range flag word written by write and decoded by readValues; the two NULL
     * bits mark which end of a stored pair is only a copy of the other.
     */
    private static final int RANGE_INCLUDE_END = 1;
    private static final int RANGE_INCLUDE_START = 2;
    private static final int RANGE_END_NULL = 4;
    private static final int RANGE_START_NULL = 8;
}
