package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.ChangeNotifier;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SummaryKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BindableField;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.util.IntHolder;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class for field definitions.
 *  
 */
public abstract class FieldDefinition2 extends ChangeNotifier implements OperandField,
    ChangeListener, BindableField
{
    /** logger */
    private static final Logger log = Logger
        .getLogger(
            "com.dranetor.reports.reportdefinition.fielddefinition");

    /**
     * Field name.
     *  
     */
    protected String name = "";

    /**
     * Cached formula text.
     *  
     */
    protected String formulaText = null;

    /**
     * Field Value Type
     *  
     */
    protected ValueType valueType = ValueType.UNICODE_STRING;

    /**
     * Field size in bytes
     *  
     */
    protected int sizeInBytes = 131070;

    /**
     * Field definition's data definition
     *  
     */
    protected FieldManagerBase dataDefinition = null;

    /**
     * Field alternate name
     *  
     */
    protected String altName = "";

    /**
     * Field maximum displayable text length.
     *  
     */
    protected int maxLength = 0;

    /**
     * Additional template information
     *  
     */
    public static String templateTagOpen = "<TemplateField";

    /**
     * Additional template information
     *  
     */
    public static String templateTagText = "\nWhileReadingRecords;Space(10)";

    /**
     * Additional template information
     *  
     */
    public static String templateDescription = "Crystal Report Template Field";

    /**
     * Maximum field size.
     *  
     */
    public static int maxFieldSize = 0xFFFF;

    /**
     * Constructs a minimal field definition.
     *  
     */
    protected FieldDefinition2(FieldManagerBase dataDefinition)
    {
        this.dataDefinition = dataDefinition;
    }

    /**
     * Constructs a field definition by copying another field.
     *  
     */
    FieldDefinition2(FieldDefinition2 f)
    {
        // Copies the data definition reference and all plain state, including the cached formula
        // text, so the copy shows the same formula form until its name changes.
        this(f.dataDefinition);
        name = f.name;
        formulaText = f.formulaText;
        valueType = f.valueType;
        sizeInBytes = f.sizeInBytes;
        altName = f.altName;
        maxLength = f.maxLength;
    }

    /*
     * Notifies listeners that this field was cleared.
     */
    void clearState()
    {
        onEvent(ChangeEvent.FIELD_CLEARED);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("FieldDefinition:<name=");
        sb.append(getName());
        sb.append("><id=");
        sb.append(getID());
        sb.append(">");

        return sb.toString();
    }

    public void onEvent(Object source, ChangeEvent event, Object data)
    {
        // empty
    }

    /**
     * Returns the data definition.
     *  
     */
    public FieldManagerBase getDataDefinition()
    {
        return dataDefinition;
    }

    /**
     * Returns the field's unique ID.
     */
    public FieldReference getID()
    {
        // The base class has no ID and fails the assertion. Every subclass that is asked for an ID
        // must override this.
        CommonUtil.Assert.assertTrue(false); // must be overridden
        return null;
    }

    /**
     * Returns object kind.
     *  
     */
    public ObjectKind getFieldKind()
    {
        // The first matching predicate wins. A field that is both a template and a summary reports
        // TEMPLATE, so reordering these checks changes the kind written by writeKind.
        ObjectKind result;
        if (isTemplate())
        {
            result = ObjectKind.TEMPLATE;
        }
        else if (isSummary())
        {
            result = ObjectKind.SUMMARY;
        }
        else if (isParameter())
        {
            result = ObjectKind.PARAMETER;
        }
        else if (isCustomFormula())
        {
            result = ObjectKind.CUSTOM_FORMULA;
        }
        else if (isDatabaseField())
        {
            result = ObjectKind.DATABASE;
        }
        else if (isSpecialVariable())
        {
            result = ObjectKind.SPECIAL;
        }
        else if (isGroupNameField())
        {
            result = ObjectKind.GROUP_NAME;
        }
        else if (isFormulaField())
        {
            result = ObjectKind.FORMULA;
        }
        else if (isRunningTotalField())
        {
            result = ObjectKind.RUNNING_TOTAL;
        }
        else if (isSqlField())
        {
            result = ObjectKind.SQL;
        }
        else if (isFormulaSpecial())
        {
            result = ObjectKind.FORMULA_SPECIAL;
        }
        else if (isSummaryOperator())
        {
            result = ObjectKind.SUMMARY_OPERATOR;
        }
        else
        {
            result = ObjectKind.UNKNOWN;
        }

        return result;
    }

    /**
     * Returns name of this field.
     *  
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets name of this field.
     *  
     */
    void setName(String name)
    {
        this.name = name;
        // The cached formula text is derived from the name, so it is dropped here and rebuilt on
        // the next getFormula2 call.
        clearFormulaText();
    }

    /**
     * Sets the formula text directly.
     */
    void setFormulaText(String text)
    {
        this.formulaText = text;
    }

    /**
     * Clears the formula text cached representation.
     */
    void clearFormulaText()
    {
        formulaText = null;
    }

    /**
     * Returns displayable text without field name decorations.
     *  
     */
    public String getDisplayText()
    {
        return getFormula2();
    }

    /**
     * Returns field name as it is stored within.
     *  
     */
    String getRawName()
    {
        return name;
    }

    /**
     * Returns the base name of the field.
     *  
     */
    public String getBaseName()
    {
        return name;
    }

    /**
     * Returns formula form for field, the formula text wrapped in braces.
     *  
     */
    public String getFormulaForm()
    {
        // A null or empty formula yields "" rather than "{}". For example, formula text Amount
        // gives {Amount}.
        String f = getFormula2();
        if (f == null || f.length() == 0)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append(f);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Lazily calculates and caches the formula text.
     */
    public final String getFormula2()
    {
        if (formulaText != null)
        {
            return formulaText;
        }
        // Before the data definition is loaded the raw name is returned without caching. The cache
        // is filled only once loading is done, so an early call cannot pin a stale value.
        if (dataDefinition == null || !dataDefinition.isLoaded())
        {
            return getRawName();
        }
        setFormulaText(getRawName());
        return formulaText;
    }

    /**
     * Returns field description.
     *  
     */
    public String getDescription()
    {
        return getDescription(false);
    }

    public String getDescription(boolean supressQualification)
    {
        return getBaseName();
    }

    /**
     * Returns field label.
     *  
     */
    public String getLabel()
    {
        return getDisplayText();
    }

    /**
     * Returns field caption.
     *  
     */
    public String getCaption()
    {
        return getDisplayText();
    }

    /**
     * Returns resolved field type.
     *  
     */
    public com.dranetor.reports.common.value.ValueType getResolvedType()
    {
        return getValue();
    }

    /**
     * Returns true if this is a template field.
     *  
     */
    public boolean isTemplate()
    {
        return false;
    }

    /**
     * Returns true if this is a linked field.
     *  
     */
    boolean isLinked()
    {
        return false;
    }

    /**
     * Returns true if summary.
     *  
     */
    public boolean isSummary()
    {
        return false;
    }

    /**
     * Returns true if field is read-only.
     *  
     */
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * Returns true if parameter.
     *  
     */
    public boolean isParameter()
    {
        return false;
    }

    /**
     * Returns true if custom formula.
     *  
     */
    public boolean isCustomFormula()
    {
        return false;
    }

    /**
     * Returns true if databaseField.
     *  
     */
    public boolean isDatabaseField()
    {
        return false;
    }

    /**
     * Returns true if special variable.
     *  
     */
    public boolean isSpecialVariable()
    {
        return false;
    }

    /**
     * Returns true is group name field.
     *  
     */
    public boolean isGroupNameField()
    {
        return false;
    }

    /**
     * Returns true if field is data bound.
     *  
     */
    public boolean isDataBound()
    {
        return false;
    }

    /**
     * Returns true if formula field.
     *  
     */
    public boolean isFormulaField()
    {
        return false;
    }

    /**
     * Returns true if running total field.
     *  
     */
    public boolean isRunningTotalField()
    {
        return false;
    }

    /**
     * Returns true if SQL expression field.
     *  
     */
    public boolean isSqlField()
    {
        return false;
    }

    /**
     * Returns true if special formula field.
     *  
     */
    public boolean isFormulaSpecial()
    {
        return false;
    }

    /**
     * Returns true if field is hidden.
     *  
     */
    public boolean isHidden()
    {
        return false;
    }

    /**
     * Returns true if summary operator field.
     *  
     */
    public boolean isSummaryOperator()
    {
        return false;
    }

    /**
     * Returns the field's value type.
     *  
     */
    public com.dranetor.reports.common.value.ValueType getValueType()
    {
        return valueType;
    }

    /**
     * Sets field value type.
     *  
     */
    void setValueType(com.dranetor.reports.common.value.ValueType
        valueType)
    {
        // Types are compared after normalization. A change that normalizes to the same type raises
        // no event, and the event carries the old normalized type.
        com.dranetor.reports.common.value.ValueType oldValueType =
            this.valueType.normalize();
        this.valueType = valueType;
        if (valueType.normalize() != oldValueType)
        {
            onEvent(ChangeEvent.VALUE_TYPE_CHANGED, oldValueType);
        }
    }

    /**
     * Returns normalized field value type.
     *  
     */
    public com.dranetor.reports.common.value.ValueType getValue()
    {
        return valueType.normalize();
    }

    /**
     * Returns the formula value type matching the field's value type.
     *  
     */
    public FormulaValueType getFormulaValueType()
    {
        // Codes 0 to 5 and 16 to 18 all map to formula code 6, code 13 maps to 11 and code 14 maps
        // to 255. Every other code passes through unchanged.
        int valueTypeCode = valueType.getCode();
        switch (valueTypeCode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 16:
        case 17:
        case 18:
            valueTypeCode = 6;
            break;
        case 13:
            valueTypeCode = 11;
            break;
        case 14:
            valueTypeCode = 255;
            break;
        default:
            break;
        }
        return FormulaValueType.fromInt(valueTypeCode);
    }

    /**
     * Sets value type from formula type.
     */
    void setFormulaValueType(FormulaValueType valueType)
    {
        setValueType(valueType.toValueType());
    }

    /**
     * Returns true if field value type is null compatible.
     *  
     */
    public boolean isNullable()
    {
        return valueType.isNullableType();
    }

    public boolean isBooleanType()
    {
        return valueType.isBoolean();
    }

    public boolean isDateType()
    {
        return valueType.isDate();
    }

    public boolean isTextType()
    {
        return valueType.isText();
    }

    public boolean isNullValue()
    {
        return valueType == com.dranetor.reports.common.value.ValueType
            .NULL_VALUE;
    }

    /** A blob field: no group, record sort or SQL expression is on one (SavedDataCache counts it as a long field). */
    public boolean isStringType()
    {
        return valueType == com.dranetor.reports.common.value.ValueType
            .BLOB;
    }

    public boolean isTextValueType()
    {
        return valueType == com.dranetor.reports.common.value.ValueType
            .STRING;
    }

    /**
     * Returns the summary kind for this field.
     */
    public SummaryKind getSummaryKind()
    {
        // Precedence is running total, then summary, then total. A field reporting several kinds
        // gets the first one that applies.
        return isRunningTotalKind()
            ? SummaryKind.RUNNING_TOTAL
            : isSummaryValueKind()
                ? SummaryKind.SUMMARY
                : isTotalKind() ? SummaryKind.TOTAL
                                         : SummaryKind.NONE;
    }

    /**
     * Returns false by default.
     */
    public boolean isRunningTotalKind()
    {
        return false;
    }

    /**
     * Returns false by default.
     */
    public boolean isSummaryValueKind()
    {
        return false;
    }

    /**
     * Returns false by default.
     */
    public boolean isTotalKind()
    {
        return false;
    }

    /**
     * Returns true if field can be sorted on.
     *  
     */
    public boolean isFormulaSortable()
    {
        return isSummaryValueKind() && isTextType();
    }

    public boolean isCountable()
    {
        return isRunningTotal();
    }

    public boolean isRunningTotal()
    {
        return isSummaryValueKind() && !isNullValue() && !isTextValueType();
    }

    /**
     * Returns field size in bytes.
     *  
     */
    public int getSizeInBytes()
    {
        return sizeInBytes;
    }

    /**
     * Set size in bytes.
     *  
     */
    void setSizeInBytes(int sizeInBytes)
    {
        // The event fires only on an actual change. The old size is boxed in an IntHolder for
        // listeners.
        int oldSizeInBytes = this.sizeInBytes;
        this.sizeInBytes = sizeInBytes;
        if (this.sizeInBytes != oldSizeInBytes)
        {
            onEvent(ChangeEvent.SIZE_CHANGED,
                new IntHolder(oldSizeInBytes));
        }
    }

    /**
     * Returns field displayable text length in characters.
     *  
     */
    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * Raises the displayable text length if the new value is larger.
     *  
     */
    void setMaxLength(int length)
    {
        // maxLength only grows. Smaller or equal values are ignored, so it never goes back down
        // once raised.
        if (length > maxLength)
            maxLength = length;
    }

    /**
     * Writes field kind to the stream.
     *  
     */
    void writeKind(ObjectWriter outStream) throws ReportException,
        SerializationException
    {
        outStream.writeByte(getFieldKind().getCode());
    }

    /**
     * Writes subclass-specific fields to the stream.
     *  
     */
    void writeFields(ObjectWriter ow) throws ReportException,
        SerializationException
    {
        // The first two header arguments must match those readFields expects.
        ow.writeHeader(0x71, 0x700, 2);

        ow.writeString(name);

        ValueType vt = valueType.normalize();

        ow.writeByte(vt.getCode());

        int tempNBytesInField = getSizeInBytes();
        // For Unicode strings the stored size is in characters, so the byte count must be even.
        // For example, 200 bytes are written as 100.
        if (vt == ValueType.UNICODE_STRING)
        {
            CommonUtil.Assert.assertTrue(tempNBytesInField % 2 == 0,
                "Failed Assert: tempNBytesInField % 2 == 0");
            tempNBytesInField /= 2; // so that we only write out the number of
            //chars
        }

        // This short slot is capped at 255. With the default Unicode size of 131070 bytes, 65535
        // characters are computed but 255 is written. The exact size follows as an int.
        ow.writeUnsignedShort((tempNBytesInField > 255) ? 0xff : tempNBytesInField);

        ow.writeString(altName);

        // The raw byte size is written here, not halved, and readFields prefers it over the capped
        // short whenever the record carries it.
        ow.writeInt(sizeInBytes);

        ow.endRecord();
    }

    /**
     * Reads subclass-specific fields from the stream.
     *  
     */
    void readFields(RecordReader rh) throws ReportException,
        SerializationException
    {
        rh.readHeader(0x71, 0x700, 0x65);

        name = rh.readString();

        if (log.isDebugEnabled() && !getName().trim().equals(""))
            log.debug("Loading field definition: " + getName());

        valueType = ValueType.fromCode(rh.readType());

        // This reverses writeFields. A Unicode character count is doubled back to bytes, so 100
        // becomes 200.
        int tempNBytesInField = rh.readUnsignedShort();

        if (valueType == ValueType.UNICODE_STRING)
        {
            tempNBytesInField = tempNBytesInField * 2; // number of bytes == 2 * number of characters for unicode
        }
        sizeInBytes = tempNBytesInField;

        altName = rh.readString();

        if ((altName != null) && (name != null) && (altName.equals(name)))
        {
            altName = ""; // an alt name equal to the name is not kept
        }

        // Records without the trailing int keep the size derived from the short, which may reflect
        // the 255 cap.
        if (rh.getExtraCount() > 0)
            sizeInBytes = rh.readInt();

        rh.endRecord();
    }

    void checkFields(List executionErrors) throws ReportException
    {

    }

    /**
     * Returns type description.
     */
    public String getTypeDescription()
    {
        return "";
    }

    /**
     * Returns description text.
     */
    public String getDescriptionText(boolean arg)
    {
        return "";
    }

    public static FieldDefinition2 swapFieldReferences(FieldDefinition2 oldField,
        FieldDefinition2 newField, Object listener)
    {
        // When the same field is passed in or there is no listener, nothing is notified and
        // newField is returned as is.
        if ((newField == oldField) || (listener == null))
            return newField;

        if ((oldField != null) && (listener != null))
            oldField.removeListener(listener);

        if ((newField != null) && (listener != null))
            newField.addListener(listener);

        return newField;
    }

    /**
     * Returns the displayable name
     *  
     */
    public String getDisplayTextAlt()
    {
        if ((altName == null) || (altName.length() == 0))
            return getBaseName();
        return altName;
    }

    /**
     * Returns the field name without prefix
     * 
     */
    String getNameWithoutPrefix(char suffixChar)
    {
        // This has a side effect: the derived name is stored through setAltName. setAltName clears
        // it again if it equals the base name, so an unprefixed name is recomputed on every call.
        String fieldName;
        // look for altName first
        if ((altName == null) || (altName.length() == 0))
        {
            // then get our base name
            fieldName = getBaseName();

            // strip the leading prefix character
            if ((fieldName.length() > 0) && (fieldName.charAt(0) == suffixChar))
            {
                // Only a leading character equal to suffixChar is stripped. For example, @Total
                // with '@' gives Total.
                fieldName = fieldName.substring(1);
            }

            setAltName(fieldName);
        }
        else
        {
            fieldName = altName;
        }
        return fieldName;
    }

    /**
     * Sets the displayable name
     *  
     */
    void setAltName(String name)
    {
        if (name == null)
            name = "";
        // cannot set the altName to the same string as the base name
        {
            String templateDesc = "";
            // For templates, the new name is compared with the description text. If that is null
            // or empty, the comparison falls back to the field's name.
            if (isTemplate())
            {
                templateDesc = getDescriptionText(false);
            }

            if (templateDesc == null || templateDesc.length() == 0)
            {
                templateDesc = this.name;
            }
            if (name.equals(templateDesc))
            {
                // it's equal, so clear the alt name
                altName = "";
                return;
            }
        }

        altName = name;
    }

    public boolean isBeforeGroup()
    {
        return false;
    }

    /**
     * Returns the normalized value type.
     * 
     */
    public com.dranetor.reports.common.value.ValueType getDefaultValue()
    {
        return getValue();
    }

    public boolean isIndexed()
    {
        return false;
    }

    public boolean isCalculated()
    {
        return false;
    }

    /**
     * Fills the specified set with the dependencies of the specified field.
     */
    public static void buildDependencyFieldSet(FieldDefinition2 thisField,
        Set fields, TraversalContext context)
    {
        try
        {
            // A DependencyException is swallowed after a failed assertion. The set may then be
            // left partly filled.
            FieldDefinition2.buildDependencySet(thisField, fields, context);
        }
        catch (DependencyException dpe)
        {
            CommonUtil.Assert.assertTrue(false, "BuildDependencyFieldSet failed");
        }
    }

    // helper method - only add if non null
    static void buildDependencySet(FieldDefinition2 thisField, Set fields,
        TraversalContext context) throws DependencyException
    {
        if (thisField != null)
            thisField.buildDependencies(fields, context);
    }

    public void buildDependencies(Set fields, TraversalContext context)
        throws DependencyException
    {
        // In a restricted traversal only fields that are both summary and total kind are added.
        // Both default to false here, so base fields are skipped unless a subclass overrides them.
        if (context.isRestricted)
        {
            if (!this.isSummary() || !this.isTotalKind())
            {
                return;
            }
        }
        fields.add(this);
    }

    final void throwDependencyError() throws DependencyException
    {
        throw new DependencyException(this);
    }

    public boolean isInSet(Set fields)
    {
        return fields.contains(this);
    }

    /**
     * Returns true if field can be edited.
     */
    public boolean isEditable()
    {
        return true;
    }

    /**
     * Returns true if field is hidden from field lists.
     */
    public boolean isHiddenField()
    {
        return false;
    }

    /**
     * Helper method to take an input valueType and return a normalized output
     * value type.
     */
    ValueType resolveValueType(ValueType vt, boolean referToDatabase)
    {
        ValueType result = vt;
        switch (vt.getCode())
        {
        // Codes 16 to 18 resolve to WIDE_NUMBER before the CHARACTER check below.
        case 16:
        case 17:
        case 18:
            result = ValueType.WIDE_NUMBER;
            break;

        default:
            break;
        }

        // CHARACTER is remapped only when asked to consult the database settings, and only for the
        // UNICODE and ANSI types. Any other database type leaves it as CHARACTER.
        if (referToDatabase && result == ValueType.CHARACTER)
        {
            DatabaseType dbType = ((ReportDefinition)dataDefinition
                        .getReportDefinition()).getDatabaseSettings().getType();
            
            if (dbType == DatabaseType.UNICODE)
            {
                result = ValueType.UNICODE_STRING;
            }
            else if (dbType == DatabaseType.ANSI)
            {
                result = ValueType.CURRENCY;
            }
        }

        return result;
    }

    /**
     * Helper method to take an input valueType, size, and return a normalized
     * output value size.
     */
    int resolveValueSize(ValueType vt, int size, boolean referToDatabase)
    {
        // Resolved without consulting the database, so CHARACTER is still visible here and handled
        // by the database check further down.
        ValueType typeResolved = resolveValueType(vt, false);
        int fixedSize = FieldTraits.getValueSize(typeResolved);
        // A fixed-size type ignores the size argument entirely.
        if (fixedSize > 0)
            return fixedSize;

        int result = size;
        // Oversized values are clamped to 131070, the same value as the default sizeInBytes.
        if (result > 131070)
        {
            CommonUtil.Assert.assertTrue(false, "valueSize > Utils.MaxStringValueByteCount");
            result = 131070;
        }

        if (referToDatabase && typeResolved == ValueType.CHARACTER)
        {
            DatabaseType dbType = ((ReportDefinition)dataDefinition
                    .getReportDefinition()).getDatabaseSettings().getType();

            if (dbType == DatabaseType.UNICODE)
            {
                result = 46;
            }
            else if (dbType == DatabaseType.ANSI)
            {
                result = FieldTraits.getValueSize(ValueType.CURRENCY);
            }
        }
        return result;
    }

    /**
     * Writes a field value to the stream, preceded by its size. No record,
     * group, or field headers.
     */
    public static void writeValue(FieldValue value, ObjectWriter outStream,
        ValueType valueType) throws ReportException
    {
        // A null value is written as size 0, and readValue turns size 0 back into null.
        if (value == null)
        {
            // Null/empty value
            outStream.writeInt(0);
        }
        else if (value instanceof RangeValue || value instanceof ArrayValue)
        {
            // Ranges and arrays have no stream form here. They are written as an empty value, so
            // they read back as null.
            CommonUtil.Assert.assertTrue(false, "value instanceof RangeValue || value instanceof "
                + "ArrayValue");
            outStream.writeInt(0);
        }
        else
        {
            // Every case writes the payload length as an int before the payload. For example, code
            // 2 writes 2 and then a short.
            switch (valueType.getCode())
            {
            case 0:
                int signedByteValue = ((NumberValue)value).getInt();
                outStream.writeInt(1);
                outStream.writeSignedByte(signedByteValue);
                break;
            case 1:
                int unsignedByteValue = ((NumberValue)value).getInt();
                outStream.writeInt(1);
                outStream.writeUnsignedByte(unsignedByteValue);
                break;
            case 2:
                int shortValue = ((NumberValue)value).getInt();
                outStream.writeInt(2);
                outStream.writeShort(shortValue);
                break;
            case 3:
                int unsignedShortValue = ((NumberValue)value).getInt();
                outStream.writeInt(2);
                outStream.writeUnsignedShort(unsignedShortValue);
                break;
            case 4:
                int longFieldValueSigned = ((NumberValue)value).getInt();
                outStream.writeInt(4);
                outStream.writeInt(longFieldValueSigned);
                break;
            case 5:
                int longFieldValueUnsigned = ((NumberValue)value).getInt();
                outStream.writeInt(4);
                outStream.writeInt(longFieldValueUnsigned);
                break;
            case 6:
            case 7:
            case 16:
                double currencyFieldValueFloat = ((NumericValue)value)
                    .getScaledDouble();
                outStream.writeInt(8);
                outStream.writeDouble(currencyFieldValueFloat);
                break;
            case 8:
                boolean booleanFieldValueBool = ((BooleanValue)value)
                    .getBoolean();
                // A boolean is declared as 2 bytes long.
                outStream.writeInt(2);
                outStream.writeBoolean(booleanFieldValueBool);
                break;
            case 9:
                int dateFieldValueTemp = DateValue.getCRDate((DateValue)value);
                outStream.writeInt(4);
                outStream.writeInt(dateFieldValueTemp);
                break;
            case 10:
                int timeFieldValueTemp = TimeValue.getCRTime((TimeValue)value);
                outStream.writeInt(4);
                outStream.writeInt(timeFieldValueTemp);
                break;
            case 11:
                String stringFieldValue = ((StringValue)value).getString();
                // A null string is written exactly like a null value and reads back as null.
                if (stringFieldValue == null)
                {
                    outStream.writeInt(0);
                }
                else
                {
                    // size includes the trailing 0
                    outStream.writeInt(stringFieldValue.length() + 1);
                    outStream.writeString(stringFieldValue);
                }
                break;
            case 15:
                // Date time is two ints
                DateTimeValue dateTimeFV = (DateTimeValue)value;
                DateValue datePart = dateTimeFV == null
                    ? null
                    : dateTimeFV.getDateValue();
                TimeValue timePart = dateTimeFV == null
                    ? null
                    : dateTimeFV.getTimeValue();
                int dateTimeDate = DateValue.getCRDate(datePart);
                int dateTimeTime = TimeValue.getCRTime(timePart);
                // Declared as 8 bytes long: the date int followed by the time int.
                outStream.writeInt(8);
                outStream.writeInt(dateTimeDate);
                outStream.writeInt(dateTimeTime);
                break;
            default:
                CommonUtil.Assert.assertTrue(false, "Unexpected ValueType");
                outStream.writeInt(0);
                break;
            }
        }
    }

    /**
     * Reads a value from a RecordReader.
     * @return the field value read off of the stream, or null if its size is 0
     */
    public static FieldValue readValue(RecordReader stream,
        ValueType valueType, boolean extendedValueSize)
        throws ReportException
    {
        // The size prefix is an int or an unsigned short. writeValue always writes an int, so its
        // output must be read with extendedValueSize set to true.
        int valueSize = extendedValueSize
            ? stream.readInt()
            : stream.readUnsignedShort();

        // The size only marks an empty value. The payload is read according to the type, not
        // according to the size.
        if (valueSize == 0)
        {
            return null;
        }

        switch (valueType.getCode())
        {
        case 0:
            return NumberValue.fromLong(stream.readSignedByte());
        case 1:
            return NumberValue.fromLong(stream.readUnsignedByte());
        case 2:
            return NumberValue.fromLong(stream.readShort());
        case 3:
            return NumberValue.fromLong(stream.readUnsignedShort());
        case 4:
        case 5:
            return NumberValue.fromLong(stream.readInt());
        case 6:
        // Codes 6 and 16 come back as NumberValue and code 7 as CurrencyValue, although writeValue
        // writes all three the same way.
        case 16:
            return NumberValue.fromScaledDouble(stream.readDouble());
        case 7:
            return CurrencyValue.fromScaledDouble(stream.readDouble());
        case 8:
            return BooleanValue.fromBoolean(stream.readBoolean());
        case 9:
            return DateValue.fromCRDate(stream.readInt());
        case 10:
            int timeTime = stream.readInt();
            return TimeValue.fromCRTime(timeTime);
        case 11:
        // Codes 11 and 13 are both read as strings.
        case 13:
            String value = stream.readString();
            return StringValue.fromString(value);

        case 15:
            int dateTimeDate = stream.readInt();
            int dateTimeTime = stream.readInt();
            return DateTimeValue.fromDateAndTimeValues(
                DateValue.fromCRDate(dateTimeDate),
                (TimeValue.fromCRTime(dateTimeTime)));

        default:
            CommonUtil.Assert.assertTrue(false, "Unexpected ValueType");
            return null;
        }
    }

    /**
     * Returns <code>true</code> if this field has valid data.
     * Delegates to {@link #hasValidData()}.
     */
    public final boolean checkValidData()
    {
        return hasValidData();
    }

    /**
     * Returns <code>true</code> if the report definition's database
     * settings report a connection.
     */
    public boolean hasValidData()
    {
        // dataDefinition must be non-null here. getFormula2, by contrast, tolerates a null data
        // definition.
        return dataDefinition.getReportDefinition().
            getDatabaseSettings().isConnected();
    }


    // The names callers use for the members above.

    public boolean isSummary2()
    {
        return isSummary();
    }

    public boolean isSummaryField()
    {
        return isSummary();
    }

    public boolean isGroupNameField2()
    {
        return isGroupNameField();
    }

    public boolean isGroupName()
    {
        return isGroupNameField();
    }

    public boolean isParameterField()
    {
        return isParameter();
    }

    public boolean isSpecialVarField()
    {
        return isSpecialVariable();
    }

    public boolean isFormula()
    {
        return isFormulaField();
    }

    public boolean isNumeric()
    {
        return getValueType().isNumeric();
    }

    public boolean isMemoField()
    {
        return getValueType() == ValueType.MEMO;
    }

    public boolean isBlobField()
    {
        return getValueType() == ValueType.BLOB;
    }

    public boolean hasNullValue()
    {
        return isNullValue();
    }

    /** Evaluated at print time (its summary kind is PRINT). */
    public boolean isEvalTimePrint()
    {
        return getSummaryKind() == SummaryKind.PRINT;
    }

    public String getFieldName()
    {
        return getName();
    }

    /** The alternative name if the field has one, else its name. */
    public String getAltNameOrName()
    {
        return altName != null && altName.length() > 0 ? altName : name;
    }

    public String getDisplayName()
    {
        return getDisplayText();
    }

    public ValueType getDataType()
    {
        return getValueType();
    }

    public ValueType getBaseValueType()
    {
        return getValueType();
    }

    public ValueType getDisplayValueType()
    {
        return getValueType();
    }

    /** The field manager the field belongs to. */
    public FieldManagerBase getFactory()
    {
        return getDataDefinition();
    }

    public FieldManagerBase getOwnerContext()
    {
        return getDataDefinition();
    }

    // --- members callers use (FieldDefinition had some of them) ---

    /** Evaluated for every record (its summary kind is RECORD). */
    public boolean isRecordLevel()
    {
        return getSummaryKind() == SummaryKind.RECORD;
    }

    /** A recurring field takes a new value on every record. */
    public boolean isRecurring()
    {
        return isRecordLevel();
    }

    public boolean isRecurringField()
    {
        return isRecurring();
    }

    /** Constant formulas override this. */
    public boolean isConstant()
    {
        return false;
    }

    /** Its value comes from the records (a database field, a data-bound field or a record-level one). */
    public boolean dependsOnData()
    {
        return !isConstant() && (isDatabaseField() || isDataBound() || isRecordLevel());
    }

    public com.dranetor.reports.common.value.ValueType getFieldValueType()
    {
        return getValueType();
    }

    /** Writes a reference to this field (formula form, kind, index), as its field manager writes one. */
    public void writeReference(ObjectWriter writer) throws ReportException, SerializationException
    {
        ((ReportObjectFactory)getFactory()).writeFieldReference(this, writer);
    }

    /**
     * Objects that hold a field write it as a reference; readField reads it back. Package access:
     * SqlExpressionField overrides it (package access) and adds its name and SQL text.
     */
    void writeTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writeReference(writer);
    }

    private final Set dependentFields = new java.util.HashSet();

    /** Fields (formulas, SQL expressions) that use this field. */
    public void addDependent(FieldDefinition2 field)
    {
        dependentFields.add(field);
    }

    public void removeDependent(FieldDefinition2 field)
    {
        dependentFields.remove(field);
    }

    public void addDependentFormula(FieldDefinition2 formula)
    {
        addDependent(formula);
    }

    public void removeDependentFormula(FieldDefinition2 formula)
    {
        removeDependent(formula);
    }

    /** Adds the field and the fields it depends on (nothing for null). */
    public static void collectReferences(FieldDefinition2 field, Set fields, FieldCollectionOptions options)
    {
        TraversalContext context = new TraversalContext();
        context.recursive = options.recurseIntoRunningTotals;
        buildDependencyFieldSet(field, fields, context);
    }

    public static void collectFieldDependencies(FieldDefinition2 field, Set fields, TraversalContext context)
    {
        buildDependencyFieldSet(field, fields, context);
    }

    public static void collectFormulaDependencies(FieldDefinition2 formula, Set fields, TraversalContext context)
    {
        buildDependencyFieldSet(formula, fields, context);
    }

    /** The number of characters the field's values take when shown. */
    public int getDisplayLength()
    {
        return getMaxLength();
    }

    // --- names callers use ---

    /** The field's type has a default value (getDefaultValue gives the type it is created from). */
    public boolean hasDefaultValue()
    {
        return getDefaultValue() != null;
    }

    /** When the field is evaluated: print time, else as the engine decides (formulas say more). */
    public com.dranetor.reports.formulas.FormulaInfo.EvaluationTiming getEvaluationTime()
    {
        return isEvalTimePrint() ? com.dranetor.reports.formulas.FormulaInfo.EvaluationTiming.PRINT
            : com.dranetor.reports.formulas.FormulaInfo.EvaluationTiming.DEFAULT;
    }

    /** Tells the field's listeners of the change. */
    public void fireChange(com.dranetor.reports.common.ChangeEvent event)
    {
        fireEvent(event);
    }

    /** Tells the field's listeners that it changed. */
    public void notifyChanged()
    {
        notifyChange(ChangeEvent.MODIFIED);
    }

    /** Tells the field's listeners of the change. */
    public void notifyChanged(ChangeEvent event)
    {
        notifyChange(event);
    }

    /** Tells the field's listeners of the change, with what goes with it (the old value type, the new format). */
    public void notifyChanged(ChangeEvent event, Object info)
    {
        notifyChange(event, info);
    }

    /** The name that identifies the field in the report: its formula form. */
    public String getUniqueName()
    {
        return getFormulaForm();
    }

    public boolean isComputed()
    {
        return isCalculated();
    }

    /** The field holds a group's value (a group name field). */
    public boolean isGrouped()
    {
        return isGroupName();
    }

    /** Same as swapFieldReferences: the listener leaves the old field and joins the new one. */
    public static FieldDefinition2 replaceReference(FieldDefinition2 oldField, FieldDefinition2 newField, Object listener)
    {
        return swapFieldReferences(oldField, newField, listener);
    }

    /** The field is evaluated at print time, which keeps what depends on it from being sorted or grouped. */
    public boolean isRestricted()
    {
        return isEvalTimePrint();
    }

    /** A precomputed field (a constant) is worked out once, before any record, and adds no level. */
    public boolean isPrecomputed()
    {
        return isConstant();
    }

    /** Writes the field where a summary names it: its reference (a summary adds its operation and operands). */
    void writeSummary(ObjectWriter writer) throws ReportException, SerializationException
    {
        writeReference(writer);
    }

    // --- members callers call on every field (subclasses answer for their kind) ---

    /** A plain field holds no compiled code; formulas release theirs (FieldDefinition overrides). */
    void releaseCode()
    {
    }

    /**
     * Binds the operand references read with the field (FieldReference2 entries whose parent is this
     * field). A plain field has no operands; summaries and formulas override.
     */
    void bindFieldRefs(List fieldReferences) throws ReportException
    {
    }

    /** A field reached again from its own dependencies while they are built. */
    void reportCircularReference() throws DependencyException
    {
        throw new DependencyException(this);
    }

    /** The reference that identifies the field (getID), bound to the field's fields (FieldReference.getField looks it up there). */
    public FieldReference getFieldReference()
    {
        FieldReference id = getID();
        return id == null ? null : id.in(getDataDefinition());
    }

    /** A parameter of a database table or connection; ParameterFieldDefinition answers for its own kind. */
    public boolean isDatabaseParameter()
    {
        return false;
    }

    /** A required parameter; ParameterFieldDefinition answers for its own setting. */
    public boolean isRequired()
    {
        return false;
    }

    public boolean isSpecialField()
    {
        return isSpecialVariable();
    }

    /** The field is in use in its report. */
    public boolean isUsed()
    {
        return getDataDefinition().getReportDefinition().isFieldInUse(this);
    }

    /** The field's description (GroupNameField2 adds its group field's). */
    public String getDescription3()
    {
        return getDescription();
    }

    /** The engine sets the field's value itself; special variable fields override (true). */
    public boolean isEvaluable()
    {
        return false;
    }

    /** The field's value is worked out at print time (special variable fields answer by their type). */
    public boolean isPrintable()
    {
        return isEvalTimePrint();
    }

    /** The report keeps the field in use whether or not anything shows it; required special variables override. */
    public boolean isAlwaysInUse()
    {
        return false;
    }

    /** Adds the field (if any) and the fields it depends on (buildDependencyFieldSet). */
    public static void collectFieldReferences(FieldDefinition2 field, Set fields, TraversalContext context)
    {
        buildDependencyFieldSet(field, fields, context);
    }

    /**
     * A subreport link on this field rewrites the alternate (group selection) formula rather than the
     * default (record selection) one: the field is not evaluated per record.
     */
    public boolean usesAlternateFormula()
    {
        return !isRecordLevel();
    }

    /**
     * Writes the field's own data without a record around it: its name, value type code and size in
     * bytes (the values writeFields stores); subclasses append theirs.
     */
    void writeFieldData(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeString(name);
        writer.writeByte(valueType.normalize().getCode());
        writer.writeInt(sizeInBytes);
    }

    /** Keeps its format when its value type changes (FieldObject rebuilds the format formulas otherwise). */
    private boolean formatPreserved = false;

    /** The sample value shown for the field when no data is there; null when it has none. */
    private com.dranetor.reports.common.value.FieldValue testValue = null;

    /** The options of the totals made from the field (a cross-tab's running direction). */
    private final SummaryOptions totalOptions = new SummaryOptions();

    public boolean isFormatPreserved()
    {
        return formatPreserved;
    }

    public com.dranetor.reports.common.value.FieldValue getTestValue()
    {
        return testValue;
    }

    public SummaryOptions getTotalOptions()
    {
        return totalOptions;
    }

    /** The field is found again through its reference in its own fields. */
    public boolean isResolved()
    {
        FieldReference reference = getFieldReference();
        return reference != null && reference.getField() == this;
    }

    /** A field a report group groups on (its condition field). */
    public boolean isGroupDisplayField()
    {
        return findGroupOn() != null;
    }

    /** A field a hierarchical group groups on: its values can be expanded and collapsed. */
    public boolean isExpandable()
    {
        GroupOptions2 group = findGroupOn();
        return group != null && group.isGroupHierarchically();
    }

    /** The options of the first report group that groups on this field; null if none does. */
    private GroupOptions2 findGroupOn()
    {
        ReportDefinitionView report = getDataDefinition() == null ? null : getDataDefinition().getReportDefinition();
        for (int i = 0; report != null && i < report.getGroupCount(); i++)
        {
            SectionLayout.GroupAreaPair group = report.getGroup(i);
            if (group != null && group.getGroupCondition() != null && group.getGroupCondition().getConditionField() == this)
                return group.getGroupCondition();
        }
        return null;
    }

    /** Registered with the report before anything uses it: a field the report keeps in use anyway. */
    public boolean isPreregistered()
    {
        return isAlwaysInUse();
    }

    /** A blob field's objects are always mapped to an XML tag. */
    public boolean requiresXmlMapping()
    {
        return isBlobField();
    }

    /** A value grid can select its summaries. */
    public boolean isSelectable()
    {
        return isSummary();
    }

    /** The size of the field's value where a cross-tab header holds it. */
    public int getHeaderSize()
    {
        return getSizeInBytes();
    }

    /** A field with a value type other than the null value has content to show. */
    public boolean hasContent()
    {
        return !isNullValue();
    }

    /** Makes the group name fields of cross-tab groups: the field's own fields. */
    public FieldManagerBase getNameFactory()
    {
        return getDataDefinition();
    }
}
