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

/**
 * Holds the values given for one parameter field, plus whether a value was specified. For a field
 * that allows null, "specified" can be true while the list is empty.
 */
class ParameterValue
    implements ReportElement, ChangeListener, com.dranetor.reports.common.collections.KeyedElement
{

    private ParameterValue()
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
    }

    public ParameterValue(ParameterFieldDefinition parameterfielddefinition)
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
        parameterField = parameterfielddefinition;
    }

    /**
     * If the source is null, the result has no field and no values. Otherwise it gets the given
     * field, and its list holds the same FieldValue objects as the source's list.
     */
    public ParameterValue(ParameterFieldDefinition parameterfielddefinition, ParameterValue parametervalue)
    {
        parameterField = null;
        values = new ArrayList();
        valueSpecified = false;
        if(parametervalue != null)
        {
            parameterField = parameterfielddefinition;
            values.addAll(parametervalue.values);
            valueSpecified = parametervalue.valueSpecified;
        }
    }

    public ParameterValue(ParameterValue parametervalue)
    {
        this(parametervalue.parameterField, parametervalue);
    }

    public void onEvent(Object sender, ChangeEvent event, Object info)
    {
    }

    /**
     * Replaces all three fields. Elements are shared with the source, not copied.
     */
    public void copyFrom(ParameterValue parametervalue)
    {
        parameterField = parametervalue.parameterField;
        values.clear();
        values.addAll(parametervalue.values);
        valueSpecified = parametervalue.valueSpecified;
    }

    /**
     * The field is compared by identity. A null element matches only a null at the same position.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof ParameterValue))
            return false;
        ParameterValue parametervalue = (ParameterValue)obj;
        if(parameterField != parametervalue.parameterField)
            return false;
        int count = values.size();
        if(count != parametervalue.values.size())
            return false;
        if(valueSpecified != parametervalue.valueSpecified)
            return false;
        for(int j = 0; j < count; j++)
            if(values.get(j) == null)
            {
                if(parametervalue.values.get(j) != null)
                    return false;
            } else
            if(!values.get(j).equals(parametervalue.values.get(j)))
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
     * Returns true only for an Integer equal to the field's index. Any other type gives false.
     */
    public boolean matchesKey(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof Integer))
            return false;
        Integer integer = (Integer)obj;
        return parameterField.getIndex() == integer.intValue();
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
     * The field must still be in its container unless it is shared. A nullable field needs values
     * or an explicit (null) specification. A non-nullable field needs at least one value.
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
     * Returns null when empty. A single value is returned bare only for an unfiltered field.
     * Otherwise all values are wrapped in one ArrayValue.
     */
    public FieldValue getCombinedValue()
    {
        if(values.size() == 0)
            return null;
        if(values.size() == 1 && !parameterField.filtered())
            return (FieldValue)values.get(0);
        // Reaching here with an unfiltered field means it holds more than one value.
        Assert.check(parameterField.filtered(), "There is more than one value for a parameter which does not allow multiple values");
        if(parameterField.multiValue())
            return ArrayValue.fromMixedRangeList(values);
        else
            return ArrayValue.fromList(values);
    }

    /**
     * An unfiltered field keeps one value, so each add replaces the previous one.
     */
    void addValue(FieldValue fieldvalue)
    {
        if(parameterField != null && !parameterField.filtered())
            clearValues();
        // A null counts as specified only if the field allows null. It is never stored in the
        // list.
        if(fieldvalue != null || fieldvalue == null && parameterField.allowsNull())
            valueSpecified = true;
        if(fieldvalue != null)
            values.add(fieldvalue);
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
     * Layout: field index, value type code, range flag, value count, values, flag count, flags, an
     * unused boolean, then valueSpecified.
     */
    void write(ObjectWriter objectwriter)
        throws ReportException, SerializationException
    {
        objectwriter.startRecord(49, 1794, 4);
        objectwriter.writeUInt16(parameterField.getIndex());
        ValueType valuetype = parameterField.getValueType();
        objectwriter.writeByte(valuetype.getCode());
        boolean isRange = isRangeParameter();
        objectwriter.writeBoolean(isRange);
        int valueCount = getValueCount();
        int storedCount = valueCount;
        // Range parameters write each entry as a start/end pair, so 3 entries give a count of 6.
        if(isRange)
            storedCount *= 2;
        objectwriter.writeCount(storedCount);
        for(int k = 0; k < valueCount; k++)
        {
            FieldValue fieldvalue = getValue(k);
            if(isRange)
            {
                if(fieldvalue instanceof RangeValue)
                {
                    RangeValue rangevalue = (RangeValue)fieldvalue;
                    FormulaValue startValue = rangevalue.getStartValue();
                    FormulaValue endValue = rangevalue.getEndValue();
                    Assert.check(startValue != null || endValue != null);
                    // A missing bound is filled with the other bound so both slots hold a value.
                    // The null bits in the flags tell the reader which bound was absent.
                    FieldDefinition2.writeValue(startValue != null ? startValue : endValue, objectwriter, valuetype);
                    FieldDefinition2.writeValue(endValue != null ? endValue : startValue, objectwriter, valuetype);
                } else
                {
                    // A discrete value in a range parameter is written as an equal pair with flags
                    // 3: both ends inclusive, neither null.
                    FieldDefinition2.writeValue(fieldvalue, objectwriter, valuetype);
                    FieldDefinition2.writeValue(fieldvalue, objectwriter, valuetype);
                }
            } else
            {
                FieldDefinition2.writeValue(fieldvalue, objectwriter, valuetype);
            }
        }

        // Flags exist only for range parameters. Non-range records write a zero count, which the
        // reader asserts.
        int flagCount = isRange ? valueCount : 0;
        objectwriter.writeCount(flagCount);
        for(int k = 0; k < flagCount; k++)
        {
            // Example: inclusive start with no end gives 2 | 4 = 6.
            int flags = 0;
            FieldValue fieldvalue = getValue(k);
            if(fieldvalue instanceof RangeValue)
            {
                RangeValue rangevalue = (RangeValue)fieldvalue;
                if(rangevalue.getIncludeStart())
                    flags |= 2;
                if(rangevalue.getIncludeEnd())
                    flags |= 1;
                if(rangevalue.getStartValue() == null)
                    flags |= 8;
                if(rangevalue.getEndValue() == null)
                    flags |= 4;
            } else
            {
                flags = 3;
            }
            objectwriter.writeFlags(flags);
        }

        objectwriter.writeBoolean(false);
        objectwriter.writeBoolean(valueSpecified);
        objectwriter.endRecord();
    }

    /**
     * The instance starts with no field. readValues assigns it from the stored index.
     */
    static ParameterValue read(RecordReader recordreader, ReportDefinitionView reportdefinitionview)
        throws ReportException, SerializationException
    {
        ParameterValue parametervalue = new ParameterValue();
        parametervalue.readValues(recordreader, reportdefinitionview);
        return parametervalue;
    }

    /**
     * Version 1792 stores one bare value with no counts or flags. Later versions store counted
     * values and flags, followed by optional trailing booleans.
     */
    private void readValues(RecordReader recordreader, ReportDefinitionView reportdefinitionview)
        throws ReportException, SerializationException
    {
        RecordHeader header = recordreader.startRecord(49, 1794, 2);
        int fieldIndex = recordreader.readUInt16();
        Assert.check(fieldIndex >= 0 && fieldIndex < 0xffff);
        ParameterFieldDefinition parameterfielddefinition = reportdefinitionview.getParameterFields().getField(fieldIndex);
        // An index with no matching field fails the load instead of leaving the field null.
        if(parameterfielddefinition == null)
            throw new ArchiveLoadException(DataEngineResources.getFactory(), "FailedtoLoadParameterValue");
        Assert.check(parameterField == null);
        parameterField = parameterfielddefinition;
        ValueType valuetype = ValueType.fromCode(recordreader.readByte());
        reportdefinitionview.getParameterFields();
        if(header.version == 1792)
        {
            FieldValue fieldvalue = FieldDefinition2.readValue(recordreader, valuetype, header.version >= 1794);
            Assert.check(values.isEmpty());
            // Goes through addValue so a null value follows the same allowsNull rule as at
            // runtime.
            addValue(fieldvalue);
        } else
        {
            recordreader.readBoolean();
            int valueCount = recordreader.readCount();
            ArrayList arraylist = new ArrayList();
            for(int l = 0; l < valueCount; l++)
                arraylist.add(FieldDefinition2.readValue(recordreader, valuetype, header.version >= 1794));

            int flagCount = recordreader.readCount();
            int flags[] = new int[flagCount];
            for(int i = 0; i < flagCount; i++)
            {
                flags[i] = recordreader.readFlags();
            }

            if(recordreader.getRemainingBytes() > 0)
                recordreader.readBoolean();
            // Records without the trailing boolean are treated as specified.
            valueSpecified = true;
            if(recordreader.getRemainingBytes() > 0)
                valueSpecified = recordreader.readBoolean();
            // Values are read in start/end pairs, one flags entry per pair. A pair without a flags
            // entry defaults to both ends inclusive and present.
            if(isRangeParameter())
            {
                Assert.check(arraylist.size() % 2 == 0);
                Assert.check(flagCount == arraylist.size() / 2);
                int pairCount = arraylist.size() / 2;
                for(int pair = 0; pair < pairCount; pair++)
                {
                    FormulaValue startValue = (FormulaValue)arraylist.get(2 * pair);
                    FormulaValue endValue = (FormulaValue)arraylist.get(2 * pair + 1);
                    boolean includeStart = true;
                    boolean includeEnd = true;
                    boolean hasStart = true;
                    boolean hasEnd = true;
                    if(pair < flagCount)
                    {
                        int pairFlags = flags[pair];
                        includeStart = (pairFlags & 2) != 0;
                        includeEnd = (pairFlags & 1) != 0;
                        hasStart = (pairFlags & 8) == 0;
                        hasEnd = (pairFlags & 4) == 0;
                    }
                    Assert.check(hasStart || hasEnd);
                    // A pair with both bounds null is kept as a null entry. An equal pair, both
                    // present and inclusive, becomes a discrete value when the field allows
                    // discrete values.
                    if(startValue == null && endValue == null)
                    {
                        Assert.check(false);
                        values.add(null);
                    } else
                    if(parameterField.allowsDiscreteValues() && startValue != null && startValue.equals(endValue) && hasStart && hasEnd && includeStart && includeEnd)
                        values.add(startValue);
                    else
                    {
                        // A bound whose null bit is set is dropped. Flags 6 give an inclusive
                        // start with an open end.
                        RangeValue rangevalue = RangeValue.fromStartAndEndValues(hasStart ? startValue : null, hasEnd ? endValue : null, includeStart, includeEnd);
                        values.add(rangevalue);
                    }
                }

            } else
            {
                // Non-range records carry no flags. Every read value is stored as it stands.
                Assert.check(flagCount == 0);
                values.addAll(arraylist);
            }
        }
        recordreader.endRecord();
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
    void addCurrentValue(FieldValue fieldvalue)
    {
        if(fieldvalue != null)
            values.add(fieldvalue);
    }

    /** Takes the values and the specified flag of another; the field stays. */
    void copyValuesFrom(ParameterValue parametervalue)
    {
        values.clear();
        values.addAll(parametervalue.values);
        valueSpecified = parametervalue.valueSpecified;
    }

    private ParameterFieldDefinition parameterField;
    private List values;
    private boolean valueSpecified;
    private static final int FORMAT_LEGACY = 1792;
    private static final int FORMAT_V2 = 1793;
    private static final int FORMAT_V3 = 1794;
    private static final int FORMAT_CURRENT = 1794;
    private static final int RANGE_INCLUDE_END = 1;
    private static final int RANGE_INCLUDE_START = 2;
    private static final int RANGE_END_NULL = 4;
    private static final int RANGE_START_NULL = 8;
}
