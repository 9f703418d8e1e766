/*
 * Represents one built-in special variable as a field, identified by its SpecialVarFieldType code.
 * The constructor sets the value type and byte size from that code. Printable, required and
 * visible flags and the reference all come from the type, and equality and hashing use only the
 * type, so two fields of one type are equal whatever their manager. For the composite type,
 * dependency building also walks the two composite part variables, and a visiting flag turns
 * re-entry into a circular-reference report. Codes above 25 count as custom and cannot be written
 * with writeFields.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

public class SpecialVarField extends FieldDefinition2
{
    private SpecialVarFieldType specialVarType;
    /**
     * Set only while buildDependencies runs on this field. Finding it already set means the walk
     * has come back to this field.
     */
    private boolean visiting = false;

    private SpecialVarField(FieldManagerBase fieldContext)
    {
        // Leaves the type unset until readFields fills it from the stream.
        super(fieldContext);
    }

    /** The field of a manager slot: slot i holds the special variable of type code i. */
    SpecialVarField(FieldManagerBase fieldContext, SpecialFieldKind slot)
    {
        this(fieldContext, SpecialVarFieldType.fromCode(slot.getIndex()));
    }

    SpecialVarField(FieldManagerBase fieldContext, SpecialVarFieldType specialVarType)
    {
        super(fieldContext);
        this.specialVarType = specialVarType;
        // Codes 1, 3 and 5 give TIME; 0, 2, 4 and 16 give DATE; 6 to 9, 18, 20, 29 and 30 give
        // NUMBER; 10 to 15, 17, 19 and 21 to 23 give STRING of 131070 bytes; 24 and 25 give STRING
        // of 28 bytes; 26 to 28 give DATE_TIME. Any other code trips the assertion and sets
        // neither the value type nor the size here.
        switch(specialVarType.intValue())
        {
        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
            this.setValueType(ValueType.TIME);
            this.sizeInBytes = ValueTypes.sizeOf(ValueType.TIME);
            return;

        case 4: // '\004'
        case 16: // '\020'
        case 0: // '\0'
        case 2: // '\002'
            this.setValueType(ValueType.DATE);
            this.sizeInBytes = ValueTypes.sizeOf(ValueType.DATE);
            return;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 18: // '\022'
        case 20: // '\024'
        case 29: // '\035'
        case 30: // '\036'
            this.setValueType(ValueType.NUMBER);
            this.sizeInBytes = ValueTypes.sizeOf(ValueType.NUMBER);
            return;

        case 17: // '\021'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 19: // '\023'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
            this.setValueType(ValueType.STRING);
            this.sizeInBytes = 131070;
            return;

        case 24: // '\030'
        case 25: // '\031'
            this.setValueType(ValueType.STRING);
            this.sizeInBytes = 28;
            return;

        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
            this.setValueType(ValueType.DATE_TIME);
            this.sizeInBytes = ValueTypes.sizeOf(ValueType.DATE_TIME);
            return;

        default:
            CommonUtil.Assert.isTrue(false, "Unexpected SpecialVarFieldType");
            break;
        }
    }

    public FieldReference getID()
    {
        // The reference is looked up from the type alone.
        return SpecialVarValueTypes.getReference(this.specialVarType);
    }

    public boolean isSpecialVariable()
    {
        return true;
    }

    public boolean isEvaluable()
    {
        return true;
    }

    public boolean isPrintable()
    {
        return this.specialVarType.isPrintable();
    }

    public boolean isRequired()
    {
        return this.specialVarType.isRequired();
    }

    public boolean isVisible()
    {
        return this.specialVarType.isVisible();
    }

    public String getRawName()
    {
        // The name is loaded in the document's locale. A code up to 25 is appended directly, so
        // code 7 reads SPECIALVARTYPE7, while code 27 maps to SPECIALVARTYPE1002.
        if(this.specialVarType.intValue() <= 25)
            return ReportDefinitionResources.loadString(dataDefinition.getDocument().getLocale(), "SPECIALVARTYPE" + String.valueOf(this.specialVarType.intValue()));
        else
            // types above 25 use resource keys starting at 1001
            return ReportDefinitionResources.loadString(dataDefinition.getDocument().getLocale(), "SPECIALVARTYPE" + String.valueOf((this.specialVarType.intValue() - 25) + 1000));
    }

    public String getBaseName()
    {
        // Returns the formula text from getFormula2, not the localized name from getRawName.
        return this.getFormula2();
    }

    public String getFormulaForm()
    {
        return this.specialVarType.toString();
    }

    public SpecialVarFieldType getSpecialVarType()
    {
        return this.specialVarType;
    }

    public boolean equals(Object other)
    {
        if(!(other instanceof SpecialVarField))
        {
            return false;
        } else
        {
            SpecialVarField otherField = (SpecialVarField)other;
            // The types are compared with ==, so the manager and inherited state play no part.
            // hashCode uses the same type, so equal fields hash alike.
            return this.specialVarType == otherField.specialVarType;
        }
    }

    public int hashCode()
    {
        return this.specialVarType.hashCode();
    }

    public void buildDependencies(Set dependencies, TraversalContext traversalContext)
    throws DependencyException
    {
        try
        {
            // The finally block clears the flag on every exit, including when a report or
            // dependency error is thrown.
            if(this.visiting)
                this.reportCircularReference();
            this.visiting = true;
            super.buildDependencies(dependencies, traversalContext);
            // Only the composite type adds the data definition's two composite part variables as
            // further dependencies.
            if(this.getSpecialVarType() == SpecialVarFieldType.COMPOSITE_TYPE)
            {
                buildDependencySet(dataDefinition.getSpecialVarField(SpecialVarFieldType.COMPOSITE_FIRST_PART), dependencies, traversalContext);
                buildDependencySet(dataDefinition.getSpecialVarField(SpecialVarFieldType.COMPOSITE_SECOND_PART), dependencies, traversalContext);
            }
        }
        finally
        {
            this.visiting = false;
        }
    }

    boolean isCustomVarType()
    {
        // Custom codes also take the second resource-key range in getRawName and are refused by
        // writeFields.
        return this.specialVarType.intValue() > 25;
    }

    void writeFields(ObjectWriter objectWriter)
    throws ReportException, SerializationException
    {
        // The type code is written as a short after the inherited fields, and readFields reads it
        // back in that order.
        CommonUtil.Assert.isTrue(!this.isCustomVarType());
        objectWriter.startRecord(120, 1792, 2);
        super.writeFields(objectWriter);
        objectWriter.writeShort(this.specialVarType.intValue());
        objectWriter.endRecord();
    }

    static SpecialVarField read(RecordReader recordReader, FieldManagerBase fieldContext)
    throws ReportException, SerializationException
    {
        SpecialVarField specialVarField = new SpecialVarField(fieldContext);
        specialVarField.readFields(recordReader);
        return specialVarField;
    }

    void readFields(RecordReader recordReader)
    throws ReportException, SerializationException
    {
        CommonUtil.Assert.isTrue(this.dataDefinition != null);
        recordReader.startRecord(120, 1792, 101);
        super.readFields(recordReader);
        this.specialVarType = SpecialVarFieldType.fromInt(recordReader.readShort());
        recordReader.endRecord();
    }

    void writeSummary(ObjectWriter reportWriter)
    throws ReportException, SerializationException
    {
        super.writeSummary(reportWriter);
        // The summary form appends the type code after the inherited summary data.
        reportWriter.writeShort(this.specialVarType.intValue());
    }

    /** The engine keeps the value with the record: variables worked out at print time (page-dependent) are not kept. */
    public boolean isCacheable()
    {
        return !this.specialVarType.isPrintable();
    }

    /** A required special variable (its type says so) is always computed, so always in use. */
    public boolean isAlwaysInUse()
    {
        return this.specialVarType.isRequired();
    }
}
