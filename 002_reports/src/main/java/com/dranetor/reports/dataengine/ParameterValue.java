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

    public void onEvent(Object obj, ChangeEvent changeevent, Object obj1)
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
        int i = values.size();
        if(i != parametervalue.values.size())
            return false;
        if(valueSpecified != parametervalue.valueSpecified)
            return false;
        for(int j = 0; j < i; j++)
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
        boolean flag = isRangeParameter();
        objectwriter.writeBoolean(flag);
        int i = getValueCount();
        int j = i;
        // Range parameters write each entry as a start/end pair, so 3 entries give a count of 6.
        if(flag)
            j *= 2;
        objectwriter.writeCount(j);
        for(int k = 0; k < i; k++)
        {
            FieldValue fieldvalue = getValue(k);
            if(flag)
            {
                if(fieldvalue instanceof RangeValue)
                {
                    RangeValue rangevalue = (RangeValue)fieldvalue;
                    FormulaValue formulavalue = rangevalue.getStartValue();
                    FormulaValue formulavalue1 = rangevalue.getEndValue();
                    Assert.check(formulavalue != null || formulavalue1 != null);
                    // A missing bound is filled with the other bound so both slots hold a value.
                    // The null bits in the flags tell the reader which bound was absent.
                    FieldDefinition2.writeValue(formulavalue != null ? formulavalue : formulavalue1, objectwriter, valuetype);
                    FieldDefinition2.writeValue(formulavalue1 != null ? formulavalue1 : formulavalue, objectwriter, valuetype);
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
        int l = flag ? i : 0;
        objectwriter.writeCount(l);
        for(int i1 = 0; i1 < l; i1++)
        {
            // Example: inclusive start with no end gives 2 | 4 = 6.
            int j1 = 0;
            FieldValue fieldvalue1 = getValue(i1);
            if(fieldvalue1 instanceof RangeValue)
            {
                RangeValue rangevalue1 = (RangeValue)fieldvalue1;
                if(rangevalue1.getIncludeStart())
                    j1 |= 2;
                if(rangevalue1.getIncludeEnd())
                    j1 |= 1;
                if(rangevalue1.getStartValue() == null)
                    j1 |= 8;
                if(rangevalue1.getEndValue() == null)
                    j1 |= 4;
            } else
            {
                j1 = 3;
            }
            objectwriter.writeFlags(j1);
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
        int i = recordreader.readUInt16();
        Assert.check(i >= 0 && i < 0xffff);
        ParameterFieldDefinition parameterfielddefinition = reportdefinitionview.getParameterFields().getField(i);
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
            int j = recordreader.readCount();
            ArrayList arraylist = new ArrayList();
            for(int l = 0; l < j; l++)
                arraylist.add(FieldDefinition2.readValue(recordreader, valuetype, header.version >= 1794));

            int k = recordreader.readCount();
            int ai[] = new int[k];
            for(int i1 = 0; i1 < k; i1++)
            {
                int k1 = recordreader.readFlags();
                ai[i1] = k1;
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
                Assert.check(k == arraylist.size() / 2);
                int j1 = arraylist.size() / 2;
                for(int l1 = 0; l1 < j1; l1++)
                {
                    FormulaValue formulavalue = (FormulaValue)arraylist.get(2 * l1);
                    FormulaValue formulavalue1 = (FormulaValue)arraylist.get(2 * l1 + 1);
                    boolean flag1 = true;
                    boolean flag2 = true;
                    boolean flag3 = true;
                    boolean flag4 = true;
                    if(l1 < k)
                    {
                        int i2 = ai[l1];
                        flag1 = (i2 & 2) != 0;
                        flag2 = (i2 & 1) != 0;
                        flag3 = (i2 & 8) == 0;
                        flag4 = (i2 & 4) == 0;
                    }
                    Assert.check(flag3 || flag4);
                    // A pair with both bounds null is kept as a null entry. An equal pair, both
                    // present and inclusive, becomes a discrete value when the field allows
                    // discrete values.
                    if(formulavalue == null && formulavalue1 == null)
                    {
                        Assert.check(false);
                        values.add(null);
                    } else
                    if(parameterField.allowsDiscreteValues() && formulavalue != null && formulavalue.equals(formulavalue1) && flag3 && flag4 && flag1 && flag2)
                        values.add(formulavalue);
                    else
                    {
                        // A bound whose null bit is set is dropped. Flags 6 give an inclusive
                        // start with an open end.
                        RangeValue rangevalue = RangeValue.fromStartAndEndValues(flag3 ? formulavalue : null, flag4 ? formulavalue1 : null, flag1, flag2);
                        values.add(rangevalue);
                    }
                }

            } else
            {
                // Non-range records carry no flags. Every read value is stored as it stands.
                Assert.check(k == 0);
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
