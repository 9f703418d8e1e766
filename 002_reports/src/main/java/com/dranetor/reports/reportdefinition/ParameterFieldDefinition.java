/*
 * Holds one report parameter: its value type, the offered values with a description for each,
 * numeric, date, time and date-time bounds, a default text, and flags such as required,
 * multi-value, optional, hidden and discrete. ParameterSpec and PickListSettings objects are
 * turned into this state and back through createRangeSpec/applySpec,
 * buildValueRange/applyValueRange and createDefinition/applyDefinition. writeFields and readFields
 * keep a versioned record, and readFields accepts shorter records by checking bytesRemaining
 * before each optional group. writeCompact writes a stream of its own, with a presence flag before
 * each numeric bound. Each instance takes its id from a counter shared by the whole class, and
 * readFields moves that counter past every id it loads.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.InvalidValueException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters that change flags also keep the base class's value type in step, through its required,
 * multi-value and single-value forms, and raise SETTINGS_CHANGED only when the flag really
 * changes.
 */
public class ParameterFieldDefinition extends FieldDefinition2
{
    /**
     * The next id to hand out. Constructors and readFields only touch it while holding the lock on
     * the class object, so reading and raising it happen as one step.
     */
    private static int instanceCounter = 0;

    /**
     * A constructor sets this from instanceCounter, and readFields then replaces it with the id
     * stored in the record.
     */
    private int id = 0; // different for each instance of this class
    /**
     * Written to records right after the id and read back in the same place. The constructors fill
     * it from their name3 or name2 argument.
     */
    private String name3 = "";

    /**
     * Numeric bounds, where null means no bound on that side. buildValueRange casts them to
     * NumberValue or CurrencyValue depending on the type code, so they must hold the matching
     * subclass.
     */
    private NumericValue minValue = null;
    private NumericValue maxValue = null;
    /**
     * trySetDefaultValue calls length() on this text, so it must not be null by the time that
     * method runs.
     */
    private String defaultValue = "";

    // the following section applies to date, time and datetime parameters
    private DateValue minDate = null;
    private DateValue maxDate = null;
    private TimeValue minTime = null;
    private TimeValue maxTime = null;
    private DateTimeValue minDateTime = null;
    private DateTimeValue maxDateTime = null;

    /**
     * values and valueDescriptions are parallel lists. addValue appends to both and clearValues
     * empties both, so index i of one belongs with index i of the other.
     */
    private List values = new ArrayList(); // FieldValue
    /**
     * readFields turns OBSOLETE into OPEN. isBounded, isNewRange, isOpenOrNew and
     * isDatabaseParameter all decide from this kind.
     */
    private RangeKind rangeKind = RangeKind.NEW;
    private VendorType vendor = VendorType.UNKNOWN;

    private boolean nullable = true;
    private boolean discrete = false;
    /**
     * setValueType2 clears this whenever the type really changes. readFields keeps a stored text
     * only if it splits into two parts on '.'.
     */
    private String formulaText2 = "";

    private boolean rangeEnabled = false;
    private boolean optional = false;
    private boolean required = false;
    private boolean allowsCustomInput = true;
    private boolean multiValue = false;

    private boolean hidden = false;
    /**
     * For some parameters this slot holds a group number instead of an entry count; see
     * getGroupId.
     */
    private int maxEntries = 0;
    private boolean caseSensitive = true;
    private List valueDescriptions = new ArrayList(); // Strings
    private boolean dynamicSource = false;

    private boolean filtered = false;
    /**
     * readFields forces this to NONE, and filtered to false, for CHOICE parameters, whatever the
     * record holds.
     */
    private DefaultSourceType defaultSource = DefaultSourceType.NONE;
    private String label = "";
    /**
     * Every constructor resets this to DEFAULT. readFields may replace it with
     * ValueSource.fromCode, which returns null for an unknown code.
     */
    private ValueSource valueSource = ValueSource.DEFAULT;
    /** Only the descriptions of the offered values are shown (from the pick list settings applied). */
    private boolean showDescriptionOnly = false;
    /** How the offered values are sorted (from the pick list settings applied); null = as listed. */
    private SortSpec sortSpec = null;

    // record versions
    private static final int VERSION_LEGACY   = 0x700;
    /**
     * writeFields stamps records with VERSION_CURRENT. readFields accepts headers up to
     * VERSION_EXTENDED and tells readValue whether the record is at least VERSION_CURRENT.
     */
    private static final int VERSION_CURRENT  = 0x701;
    private static final int VERSION_EXTENDED = 0x900;

    private static final int VERSION_CURRENT_ALT  = VERSION_CURRENT;

    /**
     * Put in front of the name by prefixWithMarker, getRawName and getBaseName. For example, the
     * name "Region" becomes "?Region", and wrapInBraces("Region") gives "{?Region}".
     */
    public static final char FORMULA_MARKER = '?';

    /**
     * For use by readFields
     */
    private ParameterFieldDefinition(FieldManagerBase dataDefn)
    {
        // Every other field keeps its declared default here, because readFields fills them
        // straight afterwards.
        super(dataDefn);
        synchronized (this.getClass())
        {
            // Taken under the class lock, so two instances built at the same time do not get the
            // same counter value.
            this.id = instanceCounter++;
        }
    }

    public ParameterFieldDefinition(FieldManagerBase dataDefn,
                                    String name,
                                    com.dranetor.reports.common.value.ValueType valueType,
                                    String name3,
                                    List fieldValues,
                                    boolean isDiscrete,
                                    String formulaText,
                                    boolean rangeEnabled,
                                    boolean required,
                                    boolean allowsCustomInput,
                                    boolean multiValue,
                                    boolean optional,
                                    boolean hidden,
                                    int maxEntries,
                                    boolean caseSensitive,
                                    NumericValue minValue,
                                    NumericValue maxValue,
                                    String defaultValue,
                                    DateValue minDate,
                                    DateValue maxDate,
                                    TimeValue minTime,
                                    TimeValue maxTime,
                                    DateTimeValue minDateTime,
                                    DateTimeValue maxDateTime,
                                    RangeKind rangeKind,
                                    boolean nullable,
                                    List fieldValueDescriptions,
                                    boolean dynamicSource,
                                    DefaultSourceType defaultSource,
                                    boolean filtered)
    {
        // Plain fields are assigned first. Value type, required, multi-value and optional then go
        // through their setters, which adjust the base value type and may raise change events.
        super(dataDefn);
        this.name3           = name3;
        this.minValue        = minValue;
        this.maxValue        = maxValue;
        this.nullable        = nullable;
        this.maxEntries      = maxEntries;
        this.hidden          = hidden;
        this.caseSensitive   = caseSensitive;
        this.minDate         = minDate;
        this.maxDate         = maxDate;
        this.minTime         = minTime;
        this.maxTime         = maxTime;
        this.minDateTime     = minDateTime;
        this.maxDateTime     = maxDateTime;
        this.rangeKind       = rangeKind;
        this.discrete        = isDiscrete;
        this.rangeEnabled    = rangeEnabled;
        this.allowsCustomInput = allowsCustomInput;
        this.defaultValue    = defaultValue;
        this.dynamicSource   = dynamicSource;
        this.defaultSource   = defaultSource;
        this.filtered        = filtered;
        this.vendor          = VendorType.UNKNOWN;
        // The label starts out equal to the name; setLabel or a stored label replaces it later.
        this.name            = name;
        this.label           = name;
        // setValueType2 runs before the flag setters, because switching to CHOICE forces required
        // and multiValue off; the calls below then apply the caller's flags.
        this.setValueType2(valueType);
        this.setRequired(required);
        // Multi-value comes before optional on purpose: setMultiValue(false) clears optional, so a
        // later setOptional(true) would be lost if the order were reversed.
        this.setMultiValue(multiValue);
        this.setOptional(optional);
        synchronized (this.getClass())
        {
            this.id          = ParameterFieldDefinition.instanceCounter++;
        }
        // The formula text is set after setValueType2, because that method empties it whenever the
        // type changes.
        this.setFormulaText2(formulaText);

        // A non-null description list must have an entry for each index of fieldValues. A null
        // list gives every value the description "".
        if (fieldValues != null)
        {
            int nFieldValues = fieldValues.size();
            for (int i = 0; i < nFieldValues; i++)
            {
                String fieldValueDescription = "";
                if (fieldValueDescriptions != null)
                    fieldValueDescription = (String)fieldValueDescriptions.get(i);

                // Values are added only after the type is set, because setValueType2 clears the
                // value list.
                addValue((com.dranetor.reports.common.value.FieldValue)fieldValues.get(i), fieldValueDescription);
            }
        }
        this.valueSource = ValueSource.DEFAULT;
    }

    ParameterFieldDefinition(FieldManagerBase dataDefn,
                             String name,
                             String name2,
                             boolean ilOpen,
                             boolean nullable,
                             ParameterSpec spec,
                             PickListSettings lsq)
    {
        // The spec has to come before the pick-list settings. applySpec ends with setValueType2,
        // which empties the values and formula text on a type change, and applyDefinition then
        // loads both.
        super(dataDefn);
        this.name    = name;
        this.label   = name;
        this.name3   = name2;
        // The ilOpen argument becomes the discrete flag; applySpec may still replace it when the
        // spec says discrete was given.
        this.discrete = ilOpen;
        this.nullable = nullable;
        synchronized (this.getClass())
        {
            this.id = ParameterFieldDefinition.instanceCounter++;
        }
        this.applySpec(spec);
        this.applyDefinition(lsq);
        this.valueSource = ValueSource.DEFAULT;
    }

    public ParameterID getID()
    {
        // A new ParameterID is built from the current name on each call, so a renamed field yields
        // a different id.
        return FieldIDFactory.createParameterID(this.name);
    }

    public boolean isNullable2()
    {
        return this.nullable;
    }

    public boolean isDiscrete()
    {
        return this.discrete;
    }

    public boolean isSelectable()
    {
        return true;
    }

    public boolean allowsMultipleValues()
    {
        return true;
    }

    // Wraps the marked name in braces, yielding "{?xxx}"
    public static String wrapInBraces(String baseName)
    {
        // Example: wrapInBraces("Year") returns "{?Year}".
        return "{" + ParameterFieldDefinition.prefixWithMarker(baseName) + "}";
    }

    // Adds the FORMULA_MARKER to the name, yielding "?xxx"
    String getRawName()
    {
        // Gives the same text as getBaseName, for example "?Year" for the name "Year".
        return ParameterFieldDefinition.prefixWithMarker(this.name);
    }

    static String prefixWithMarker(String baseName)
    {
        return new StringBuffer().append(ParameterFieldDefinition.FORMULA_MARKER).append(baseName).toString();
    }

    // returns "?" plus the name
    public String getBaseName()
    {
        return new StringBuffer().append(ParameterFieldDefinition.FORMULA_MARKER).append(this.name).toString();
    }

    /**
     * A CHOICE spec carries hidden, maxEntries and caseSensitive. Every other spec carries
     * rangeEnabled, required, allowsCustomInput, multiValue and optional. Both carry the range
     * from buildValueRange and whether the field is discrete.
     */
    ParameterSpec createRangeSpec()
    {
        com.dranetor.reports.common.value.ValueType valueType = this.getValue();
        // Both branches read the same bounds through buildValueRange and then add discrete. Only
        // the flag set they carry differs.
        if (valueType == com.dranetor.reports.common.value.ValueType.CHOICE)
            return ParameterSpec.create(this.hidden, this.maxEntries, this.caseSensitive, this.buildValueRange()).withDiscrete(this.discrete);
        else
            return ParameterSpec.createWithFlags(this.rangeEnabled, this.required, this.allowsCustomInput, this.multiValue, this.optional, this.buildValueRange()).withDiscrete(this.discrete);
    }

    void applySpec(ParameterSpec spec)
    {
        // The required, multi-value and optional setters also adjust the base value type and may
        // raise SETTINGS_CHANGED.
        this.setRangeEnabled(spec.isRangeEnabled());
        this.setRequired(spec.isRequired());
        this.setAllowCustomInput(spec.allowsCustomInput());
        this.setMultiValue(spec.isMultiValue());
        this.setOptional(spec.isOptional());
        // Discrete is replaced only when the spec marks it as given, so an older value survives a
        // spec that leaves it out.
        if (spec.isDiscreteGiven())
            this.discrete = spec.isDiscrete();

        this.setHidden(spec.isHidden());
        this.setMaxEntries(spec.getMaxEntries());
        this.setCaseSensitive(spec.isCaseSensitive());
        // The range's own value type picks the case in applyValueRange, not this field's current
        // type.
        this.applyValueRange(spec.getValueRange());
        // Runs last. When the type changes it empties the values and formula text, and on a switch
        // to or from CHOICE it resets the flags just set above.
        this.setValueType2(spec.getValueType());
    }

    ValueRange buildValueRange()
    {
        // Stays null when the type code matches no case or when an InvalidValueException is
        // caught, in both cases after the failed assertion.
        ValueRange valueRange = null;
        com.dranetor.reports.common.value.ValueType valueType = this.getValue();

        try
        {
            // The cases pair up the bounds stored for each kind of value. Code 8 has no bounds, so
            // it gets an empty range.
            switch (valueType.getCode())
            {
                case 6:
                {
                    // This cast needs minValue and maxValue to be NumberValue instances (or null);
                    // a CurrencyValue here throws ClassCastException.
                    valueRange = ValueRange.create((NumberValue) this.minValue, (NumberValue) this.maxValue);
                }
                break;
                case 7:
                {
                    valueRange = ValueRange.create((CurrencyValue) this.minValue, (CurrencyValue) this.maxValue);
                }
                break;
                case 8:
                {
                    valueRange = ValueRange.createEmpty();
                }
                break;
                case 9:
                {
                    valueRange = ValueRange.create(this.minDate, this.maxDate);
                }
                break;
                case 10: // Time
                {
                    valueRange = ValueRange.create(this.minTime, this.maxTime);
                }
                break;
                case 11:
                {
                    // without bounds the range carries the default value instead
                    valueRange = (this.minValue == null && this.maxValue == null)
                                 ? ValueRange.createWithDefault(this.defaultValue)
                                 : ValueRange.createForString((NumberValue)this.minValue, (NumberValue)this.maxValue);
                }
                break;
                case 15:
                {
                    valueRange = ValueRange.create(this.minDateTime, this.maxDateTime);
                }
                break;
                default:
                {
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
                }
            }
        }
        catch (InvalidValueException sfe)
        {
            com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
        }
        return valueRange;
    }

    void applyValueRange(ValueRange valueRange)
    {
        // The bounds are copied into the fields that hasBounds and writeFields use for that code.
        // Fields for other kinds of value are left untouched.
        switch (valueRange.getValueType().getCode())
        {
            case 6:
            {
                // Code 6 and code 7 both write to minValue and maxValue; only the cast of the
                // range's bounds differs.
                this.setMinValue((NumberValue) valueRange.getMin());
                this.setMaxValue((NumberValue) valueRange.getMax());
            }
            break;
            case 7:
            {
                this.setMinValue((CurrencyValue) valueRange.getMin());
                this.setMaxValue((CurrencyValue) valueRange.getMax());
            }
            break;
            case 8:
                // no parameters to set
                break;
            case 9:
            {
                this.setMinDate((DateValue) valueRange.getMin());
                this.setMaxDate((DateValue) valueRange.getMax());
            }
            break;
            case 10: // Time
            {
                this.setMinTime((TimeValue) valueRange.getMin());
                this.setMaxTime((TimeValue) valueRange.getMax());
            }
            break;
            case 11:
            {
                // can be a value-range (minValue, maxValue)
                // or a default (defaultValue)
                this.setMinValue((NumberValue) valueRange.getMin());
                this.setMaxValue((NumberValue) valueRange.getMax());
                // Runs after the bounds are set. If it accepts a non-empty default, it sets
                // minValue and maxValue back to null and turns off the dynamic source.
                this.trySetDefaultValue(valueRange.getDefaultText());
            }
            break;
            case 15:
            {
                this.setMinDateTime((DateTimeValue) valueRange.getMin());
                this.setMaxDateTime((DateTimeValue) valueRange.getMax());
            }
            break;
            default:
                com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
        }
    }

    PickListSettings createDefinition()
    {
        // Returned as null when building the settings throws InvalidValueException.
        PickListSettings definition = null;
        try
        {
            com.dranetor.reports.common.value.ValueType valueType = this.getValue();
            ValueDefinitionInfo valueInfo = new ValueDefinitionInfo(valueType);
            // valueDescriptions must have an entry at each index of values, or get(i) throws.
            int nValues = this.values.size();
            for (int i = 0; i < nValues; i++)
            {
                valueInfo.addValue((com.dranetor.reports.common.value.FieldValue)this.values.get(i),
                                            (String)this.valueDescriptions.get(i));
            }

            // build and save attributes
            ValueSourceInfo sourceInfo = null;
            // Only STRING parameters take the report's data source into their source info. That
            // needs a report definition, so the data definition must already belong to one.
            if (valueType == com.dranetor.reports.common.value.ValueType.STRING)
            {
                ReportDefinitionView reportDefinition = this.dataDefinition.getReportDefinition();
                com.dranetor.reports.common.CommonUtil.Assert.isTrue(reportDefinition != null);
                sourceInfo = ValueSourceInfo.create(this.defaultSource, this.filtered, reportDefinition.getDataSource());
            }
            else
                sourceInfo = ValueSourceInfo.create(this.defaultSource, this.filtered);
            valueInfo.setSourceInfo(sourceInfo);

            // The formula text, the copied values and the dynamic-source flag together make up the
            // pick-list settings.
            definition = PickListSettings.create(this.formulaText2, valueInfo, this.dynamicSource);
        }
        catch (InvalidValueException sfe)
        {
            com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
        }
        return definition;
    }

    void applyDefinition(PickListSettings settings)
    {
        // set the formulaText attributes
        this.setFormulaText2(settings.getFormulaText());

        // set values
        this.clearValues();
        ValueDefinitionInfo valueDefInfo = settings.getValueInfo();
        int nValues = valueDefInfo.getValueCount();
        for (int i = 0; i < nValues; i++)
        {
            this.addValue(valueDefInfo.getValue(i), valueDefInfo.getDescription(i));
        }

        ValueSourceInfo sourceInfo = settings.getSourceInfo();
        // doUpdate is false because the values were just loaded from the settings; rebuilding them
        // again for the new source would be redundant.
        this.updateValueSource(sourceInfo.getDefaultSource(), sourceInfo.isFiltered(), false);
        this.setDynamicSource(settings.isDynamicSource());
        // Display-only settings are copied as they are. isShowDescriptionOnly, getSortMethod and
        // isSortBasedOnDescription read them.
        this.showDescriptionOnly = settings.isShowDescOnly();
        this.sortSpec = settings.getSortOrder();
    }

    public boolean isShowDescriptionOnly()
    {
        return this.showDescriptionOnly;
    }

    public SortMethod getSortMethod()
    {
        // With no sort spec the values stay in list order and noSort is reported.
        return this.sortSpec == null ? SortMethod.noSort : this.sortSpec.getMethod();
    }

    public boolean isSortBasedOnDescription()
    {
        // False when there is no sort spec, even if sorting by description was never set up.
        return this.sortSpec != null && this.sortSpec.isBasedOnDescription();
    }

    public String getName3()
    {
        return this.name3;
    }
    void setName3(String name2)
    {
        this.name3 = name2;
    }

    public int getValueCount()
    {
        return this.values.size();
    }

    public com.dranetor.reports.common.value.FieldValue getValue(int valueIndex)
    {
        return (com.dranetor.reports.common.value.FieldValue) this.values.get(valueIndex);
    }
    void setValue(int valueIndex, com.dranetor.reports.common.value.FieldValue fieldValue)
    {
        // Only the value is replaced; the description at the same index is kept.
        this.values.set(valueIndex, fieldValue);
    }

    void addValue(com.dranetor.reports.common.value.FieldValue fieldValue, String description)
    {
        this.values.add(fieldValue);
        this.valueDescriptions.add(description);
    }

    void clearValues()
    {
        int nValues = this.values.size();
        if (nValues == 0)
            return;

        // Checks that the two parallel lists still have the same length before both are emptied.
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(nValues == this.valueDescriptions.size());

        this.values.clear();
        this.valueDescriptions.clear();
    }

    void setValueType2(com.dranetor.reports.common.value.ValueType type)
    {
        com.dranetor.reports.common.value.ValueType priorType = this.getValueType();
        // Setting the same type again does nothing: no clearing and no event.
        if (type == priorType)
        {
            return;
        }

        // flush the current values and formula text
        this.clearValues();

        this.formulaText2 = "";

        // set the value
        com.dranetor.reports.common.value.ValueType valueType = type.getBaseType();
        int valueSize = ValueTypes.getSize(valueType);
        // A STRING type whose size is reported as zero gets the fixed size 131070, so the
        // assertion below holds.
        if (valueSize == 0 && valueType == com.dranetor.reports.common.value.ValueType.STRING)
        {
            valueSize = 131070;
        }
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(valueSize > 0);
        this.setValueType(type);
        this.setSizeInBytes(valueSize);

        // CHOICE parameters have no required or multi-value form. Leaving CHOICE puts hidden,
        // maxEntries and caseSensitive back to their defaults.
        if (type == com.dranetor.reports.common.value.ValueType.CHOICE)
        {
            this.setRequired(false);
            this.setMultiValue(false);
        }
        else if (priorType == com.dranetor.reports.common.value.ValueType.CHOICE)
        {
            this.setHidden(false);
            this.setMaxEntries(0);
            this.setCaseSensitive(true);
        }
        // Any SETTINGS_CHANGED events from the setters above fire before this VALUE_TYPE_CHANGED
        // event, which carries the prior type.
        this.notifyChanged(ChangeEvent.VALUE_TYPE_CHANGED, priorType);
    }

    public int getId()
    {
        return this.id;
    }

    public String getFormulaText()
    {
        return this.formulaText2;
    }
    void setFormulaText2(String val)
    {
        this.formulaText2 = val;
    }

     /*
     * persistence methods
     */

    void writeFields(com.dranetor.reports.common.serialization.ObjectWriter writer)
    throws ReportException, SerializationException
    {
        com.dranetor.reports.common.value.ValueType valueType;

        // version
        writer.startRecord(122, ParameterFieldDefinition.VERSION_CURRENT, 4);

        // base class
        super.writeFields(writer);

        writer.writeInt(this.id);
        writer.writeString(this.name3);
        writer.writeBoolean(this.discrete);
        DatabaseFieldDefinition parentField = null;
        // The formula text is taken as the name of a database field. An empty or null text writes
        // a null reference.
        if (this.formulaText2 != null && this.formulaText2.length() > 0)
            parentField = this.dataDefinition.getDatabaseFieldByName(this.formulaText2);
        ((FieldManager)this.dataDefinition).writeDatabaseFieldReference(parentField, writer);

        valueType = this.getValue();
        writer.writeEnum(valueType.getCode());
        int nValues = this.getValueCount();
        writer.writeInt(nValues);
        for (int i = 0; i < nValues; i++)
        {
            FieldDefinition2.writeValue(this.getValue(i), writer, valueType);
        }

        // When the flag is true and a side is missing, a fill value is written: 0.0 to 65535.0 for
        // STRING, ±Float.MAX_VALUE otherwise. For example, a NUMBER parameter with min 5 only
        // writes true, Float.MAX_VALUE, 5.0.
        boolean hasBounds = this.hasBounds();
        writer.writeBoolean(hasBounds);
        // The maximum is written before the minimum; readFields reads them in the same order.
        if (this.maxValue == null)
        {
            if (hasBounds)
            {
                writer.writeDouble(valueType == com.dranetor.reports.common.value.ValueType.STRING ? 65535.0 : Float.MAX_VALUE);
            }
            else
                writer.writeDouble(0.0);
        }
        else
            writer.writeDouble(this.maxValue.getDouble());

        if (this.minValue == null)
        {
            if (hasBounds)
            {
                writer.writeDouble(valueType == com.dranetor.reports.common.value.ValueType.STRING ? 0.0 : (double) -Float.MAX_VALUE);
            }
            else
                writer.writeDouble(0.0);
        }
        else
            writer.writeDouble(this.minValue.getDouble());

        writer.writeString(this.defaultValue);
        // hasBounds looks only at the bounds of the parameter's own type. A bounded numeric
        // parameter therefore still writes fill constants into its empty date and time slots, and
        // an unbounded one writes -1.
        if (this.minDate == null)
        {
            writer.writeLong(hasBounds ? 2361330 : -1);
        }
        else
            writer.writeLong(DateValue.getCRDate(this.minDate));

        if (this.maxDate == null)
        {
            writer.writeLong(hasBounds ? 5373482 : -1);
        }
        else
            writer.writeLong(DateValue.getCRDate(this.maxDate));

        if (this.minTime == null)
        {
            writer.writeLong(hasBounds ? 0 : -1);
        }
        else
            writer.writeLong(TimeValue.getCRTime(this.minTime));

        if (this.maxTime == null)
        {
            // 24 * 60 * 60 - 1 is 86399, the last second of a day, used as the upper time fill.
            writer.writeLong(hasBounds ? 24 * 60 * 60 - 1 : -1);
        }
        else
            writer.writeLong(TimeValue.getCRTime(this.maxTime));

        // A date-time bound takes two longs, the date part first and then the time part.
        if (this.minDateTime == null)
        {
            writer.writeLong(hasBounds ? 2361330 : -1);
            writer.writeLong(hasBounds ? 0 : -1);
        }
        else
        {
            writer.writeLong(DateValue.getCRDate(this.minDateTime.getDateValue()));
            writer.writeLong(TimeValue.getCRTime(this.minDateTime.getTimeValue()));
        }

        if (this.maxDateTime == null)
        {
            writer.writeLong(hasBounds ? 5373482 : -1);
            writer.writeLong(hasBounds ? 24 * 60 * 60 - 1 : -1);
        }
        else
        {
            writer.writeLong(DateValue.getCRDate(this.maxDateTime.getDateValue()));
            writer.writeLong(TimeValue.getCRTime(this.maxDateTime.getTimeValue()));
        }

        writer.writeEnum(this.rangeKind.getCode());

        // miscellaneous value information
        writer.writeBoolean(this.nullable);

        writer.writeBoolean(this.rangeEnabled);
        writer.writeBoolean(this.required);
        writer.writeBoolean(this.allowsCustomInput);
        writer.writeBoolean(this.multiValue);
        writer.writeBoolean(this.hidden);
        writer.writeInt(this.maxEntries);
        writer.writeBoolean(this.caseSensitive);

        writer.writeString(this.label);
        writer.writeBoolean(this.optional);
        writer.writeEnum(this.vendor.getCode());
        writer.writeBoolean(this.dynamicSource);
        writer.writeEnum(this.defaultSource.getCode());
        writer.writeBoolean(this.filtered);

        // One description per value, in value order, after the source flags. readFields reads them
        // back in this same place.
        for (int i = 0; i < nValues; i++)
        {
            String description = this.getValueDescription(i);
            com.dranetor.reports.common.CommonUtil.Assert.isTrue(description != null);

            if (description == null)
                writer.writeString("");
            else
                writer.writeString(description);
        }

        writer.writeEnum(this.valueSource.getCode());
        // The formula text goes at the end as well, after the database field reference written
        // earlier from the same text.
        writer.writeString(this.getFormulaText());

        writer.endRecord();
    }

    void writeCompact(com.dranetor.reports.common.serialization.ObjectWriter r)
    throws ReportException, SerializationException
    {
        // The compact layout opens with the kind and the name and has no record header. Bounds
        // carry presence flags instead of fill values, and missing date and time bounds are always
        // written as -1.
        super.writeKind(r);
        r.writeString(this.name);

        r.writeInt(this.id);
        r.writeString(this.name3);
        r.writeBoolean(this.discrete);
        r.writeString(this.formulaText2);
        com.dranetor.reports.common.value.ValueType valueType = this.getValueType();
        r.writeEnum(valueType.getCode());

        int nValues = this.getValueCount();
        r.writeInt(nValues);
        for (int i = 0; i < nValues; i++)
        {
            FieldDefinition2.writeValue(this.getValue(i), r, valueType);
        }

        // The flags are written in a different order from writeFields; optional comes before
        // hidden, for example. Any reader of this stream must follow this order.
        r.writeBoolean(this.rangeEnabled);
        if (this.maxValue != null)
        {       // max bound is present
            r.writeBoolean(true);
            r.writeDouble(this.maxValue.getDouble());
        }
        else    // no max bound
            r.writeBoolean(false);

        if (this.minValue != null)
        {       // min bound is present
            r.writeBoolean(true);
            r.writeDouble(this.minValue.getDouble());
        }
        else    // no min bound
            r.writeBoolean(false);

        r.writeString(this.defaultValue);

        if (this.minDate == null)
        {
            r.writeLong(-1);
        }
        else
            r.writeLong(DateValue.getCRDate(this.minDate));

        if (this.maxDate == null)
        {
            r.writeLong(-1);
        }
        else
            r.writeLong(DateValue.getCRDate(this.maxDate));

        if (this.minTime == null)
        {
            r.writeLong(-1);
        }
        else
            r.writeLong(TimeValue.getCRTime(this.minTime));

        if (this.maxTime == null)
        {
            r.writeLong(-1);
        }
        else
            r.writeLong(TimeValue.getCRTime(this.maxTime));

        if (this.minDateTime == null)
        {
            r.writeLong(-1);
            r.writeLong(-1);
        }
        else
        {
            r.writeLong(DateValue.getCRDate(this.minDateTime.getDateValue()));
            r.writeLong(TimeValue.getCRTime(this.minDateTime.getTimeValue()));
        }

        if (this.maxDateTime == null)
        {
            r.writeLong(-1);
            r.writeLong(-1);
        }
        else
        {
            r.writeLong(DateValue.getCRDate(this.maxDateTime.getDateValue()));
            r.writeLong(TimeValue.getCRTime(this.maxDateTime.getTimeValue()));
        }

        r.writeEnum(this.rangeKind.getCode());

        // miscellaneous value information
        r.writeBoolean(this.nullable);

        r.writeBoolean(this.required);
        r.writeBoolean(this.allowsCustomInput);
        r.writeBoolean(this.multiValue);

        r.writeBoolean(this.optional);
        r.writeBoolean(this.hidden);
        r.writeInt(this.maxEntries);
        r.writeBoolean(this.caseSensitive);
        r.writeString(this.label);

        r.writeEnum(this.vendor.getCode());
        r.writeBoolean(this.dynamicSource);
        // A null default source is written as code 0.
        r.writeEnum(this.defaultSource == null ? 0 : this.defaultSource.getCode());
        r.writeBoolean(this.filtered);

        for (int i = 0; i < nValues; i++)
        {
            r.writeString(this.getValueDescription(i));
        }
    }

    static ParameterFieldDefinition readFrom(com.dranetor.reports.common.serialization.RecordReader reader,
                                             FieldManagerBase dataDefn,
                                             List databaseFields)
    throws ReportException, SerializationException
    {
        // The private constructor takes a fresh counter id, which readFields then replaces with
        // the stored one.
        ParameterFieldDefinition parameterFieldDefinition =
                new ParameterFieldDefinition(dataDefn);

        parameterFieldDefinition.readFields(reader, databaseFields);
        return parameterFieldDefinition;
    }

    void readFields(com.dranetor.reports.common.serialization.RecordReader reader,
                    List databaseFields)
    throws ReportException, SerializationException
    {
        // VersionInfo
        com.dranetor.reports.common.serialization.RecordHeader versionInfo =
                reader.readRecordHeader(122,
                                     ParameterFieldDefinition.VERSION_EXTENDED, 0x065);
        super.readFields(reader);

        int nValues;
        com.dranetor.reports.common.value.ValueType valueType;

        // The id must be read straight after the base class fields, matching where writeFields put
        // it.
        this.id = reader.readInt();

        // keep the instance counter ahead of every id read
        synchronized (this.getClass())
        {
            // The counter is only ever raised here. For example, with the counter at 3 and a
            // stored id of 10, it becomes 11, so the next new parameter gets 11.
            if (ParameterFieldDefinition.instanceCounter < this.id + 1)
            {
                ParameterFieldDefinition.instanceCounter = this.id + 1;
            }
        }

        this.name3 = reader.readString();
        this.discrete = reader.readBoolean();
        ((FieldManager)this.dataDefinition).readDatabaseFieldReference(databaseFields, reader, this);

        // read values
        valueType = com.dranetor.reports.common.value.ValueType.fromCode(reader.readEnum());
        nValues = reader.readInt();
        // The values are kept aside and added only after the descriptions have been read at the
        // end of the record.
        List readValues = new ArrayList();
        for (int i = 0; i < nValues; i++)
        {
            // The third argument tells readValue whether the record is at least VERSION_CURRENT.
            // Values that come back null are kept as null here, so readValues holds nValues entries;
            // they are skipped when the values are added.
            FieldValue fieldValue = FieldDefinition2.readValue(reader, valueType, (versionInfo.version >= VERSION_CURRENT));
            readValues.add(fieldValue);
        }

        // the bounds are always read, but only used when flagged as valid
        boolean areValuesValid = reader.readBoolean();

        // Both doubles are always read to stay in step with the stream, even when the flag says to
        // ignore them.
        double maxValue = reader.readDouble();
        double minValue = reader.readDouble();
        // Only CURRENCY, NUMBER and STRING turn the doubles into bounds. For any other type the
        // bounds stay null even when the flag is set.
        if (areValuesValid)
        {
            if (valueType == com.dranetor.reports.common.value.ValueType.CURRENCY)
            {
                this.maxValue = CurrencyValue.fromDouble(maxValue);
                this.minValue = CurrencyValue.fromDouble(minValue);
            }
            else if (valueType == com.dranetor.reports.common.value.ValueType.NUMBER || valueType == com.dranetor.reports.common.value.ValueType.STRING)
            {
                this.maxValue = NumberValue.fromDouble(maxValue);
                this.minValue = NumberValue.fromDouble(minValue);
            }
        }
        if (valueType == com.dranetor.reports.common.value.ValueType.CHOICE)
        {
        }

        this.defaultValue = reader.readString();

        // read date time values
        if (reader.bytesRemaining() > 0)
        {
            // Times are taken modulo the seconds in a day; for example 90000 becomes 3600. Java's
            // % keeps the sign, so a stored -1 reaches fromCRTime as -1.
            int secondsPerDay = 24 * 60 * 60;
            this.minDate = DateValue.fromCRDate(reader.readLong());
            this.maxDate = DateValue.fromCRDate(reader.readLong());
            this.minTime = TimeValue.fromCRTime(reader.readLong() % secondsPerDay);
            this.maxTime = TimeValue.fromCRTime(reader.readLong() % secondsPerDay);
            this.minDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.readLong()),
                    TimeValue.fromCRTime(reader.readLong() % secondsPerDay));
            this.maxDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.readLong()),
                    TimeValue.fromCRTime(reader.readLong() % secondsPerDay));
        }

        // Each later group is read only if the record still has bytes left, so shorter records
        // keep the declared defaults for everything after the point where they end.
        if (reader.bytesRemaining() > 0)
        {
            this.rangeKind = RangeKind.fromCode(reader.readEnum());
            // Records holding OBSOLETE are read as OPEN, so that kind is not kept in memory.
            if (this.rangeKind == RangeKind.OBSOLETE)
            {
                // map it to a simpler one
                this.rangeKind = RangeKind.OPEN;
            }

            this.nullable = reader.readBoolean();
        }

        if (reader.bytesRemaining() > 0)
            this.rangeEnabled = reader.readBoolean();

        if (reader.bytesRemaining() > 0)
        {
            // These flags are assigned directly, not through their setters, so no change events
            // fire and optional is not cleared.
            this.required         = reader.readBoolean();
            this.allowsCustomInput      = reader.readBoolean();
            this.multiValue  = reader.readBoolean();

            // Here the base value type takes on the flags just read. For example, multiValue and
            // required both true give asRequiredMultiValue.
            if (this.multiValue && this.required)
                this.setValueType(this.getValueType().asRequiredMultiValue());
            else if (this.multiValue)
                this.setValueType(this.getValueType().asMultiValue());
            else if (this.required)
                this.setValueType(this.getValueType().asRequired());
        }

        if (reader.bytesRemaining() > 0)
        {
            this.hidden = reader.readBoolean();
            this.maxEntries = reader.readInt();

            if (reader.bytesRemaining() > 0)
            {
                this.caseSensitive = reader.readBoolean();
            }
        }

        // If the record ends before the label, the label falls back to the name.
        this.label = this.name;
        if (reader.bytesRemaining() > 0)
        {
            this.label = reader.readString();
        }

        if (reader.bytesRemaining() > 0)
        {
            this.optional = reader.readBoolean();
        }

        if (reader.bytesRemaining() > 0)
        {
            int vendorCode = reader.readEnum();
            // An unknown vendor code is skipped and the vendor stays UNKNOWN, which avoids the
            // assertion in VendorType.fromCode.
            if (VendorType.isValidCode(vendorCode))
            {
                this.vendor = VendorType.fromCode(vendorCode);
            }
        }

        if (reader.bytesRemaining() > 0)
        {
            this.dynamicSource = reader.readBoolean();
            this.defaultSource = DefaultSourceType.fromCode(reader.readEnum());
            if (valueType == com.dranetor.reports.common.value.ValueType.CHOICE)
                this.defaultSource = DefaultSourceType.NONE;
            this.filtered = reader.readBoolean();
            if (valueType == com.dranetor.reports.common.value.ValueType.CHOICE)
                this.filtered = false;
        }

        // One description is read per stored value. Any description missing from the record becomes
        // "".
        List fieldValueDescriptions = new ArrayList();
        // readValues includes the null entries, so description i still lines up with value i.
        for (int i = 0; i < readValues.size(); i++)
        {
            String description = "";
            if (reader.bytesRemaining() > 0)
                description = reader.readString();
            fieldValueDescriptions.add(description);
        }

        if (reader.bytesRemaining() > 0)
            this.valueSource = ValueSource.fromCode(reader.readEnum());

        if (reader.bytesRemaining() > 0)
        {
            String formulaText = reader.readString();
            // An empty text is kept as it is; a non-empty text is kept only when the split gives
            // exactly two parts.
            if (formulaText.length() > 0)
            {
                String[] parts = StringUtil.split(formulaText, ".", 2); // table.column
                if (parts.length != 2)
                    formulaText = "";
            }
            this.setFormulaText2(formulaText);
        }

        // The record is closed before the values are added, so nothing below reads from the
        // stream.
        reader.endRecord();

        // Values are appended without clearing, which relies on readFrom's fresh instance having
        // none.
        for (int i = 0; i < readValues.size(); i++)
            if (readValues.get(i) != null)
                this.addValue((FieldValue)readValues.get(i), (String)fieldValueDescriptions.get(i));

        // Outside the NEW range kind, a special default value is not kept.
        if (this.rangeKind != RangeKind.NEW && DefaultValueRules.isSpecialValue(this.defaultValue))
            this.defaultValue = "";
    }

     /*
     * auxilliary methods
     */

    /**
     * Binds the single field reference in the list to the actual field definition
     * and takes over that field's formula text.
     * @param dbFields a list holding exactly one field reference.
     */
    void bindFieldRefs(List dbFields)
    {
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(dbFields.size() == 1, "Failed Assert; fieldRefList.size () == 1");
        FieldReference2 fldRef = (FieldReference2)dbFields.get(0);
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(fldRef != null);
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(this == fldRef.parentFieldDef,
            "Failed Assert: this == fieldRef.parentFieldDef");

        // The data definition must be a FieldManager, because findField is called on it.
        FieldManager dbFieldsList = (FieldManager)this.getDataDefinition();

        // A negative field index, or the maxFieldSize of a parameter without a browse field, leaves
        // the formula text as it was.
        if (fldRef.fieldIndex >= 0 && fldRef.fieldIndex != FieldDefinition2.maxFieldSize)
        {
            // The field is looked up by kind and index, and its formula becomes this parameter's
            // formula text.
            FieldDefinition2 fieldDef = dbFieldsList.findField(fldRef.fieldKind, fldRef.fieldIndex);
            com.dranetor.reports.common.CommonUtil.Assert.isTrue(fieldDef != null);
            if (fieldDef != null)
            {
                this.setFormulaText2(fieldDef.getFormula2());
            }
        }
    }

    public NumericValue getMinValue()
    {
        return this.minValue;
    }

    void setMinValue(NumericValue val)
    {
        this.minValue = val;
    }

    public NumericValue getMaxValue()
    {
        return this.maxValue;
    }

    void setMaxValue(NumericValue val)
    {
        this.maxValue = val;
    }

    public boolean hasBounds()
    {
        // Codes 6, 7 and 11 share minValue and maxValue. Any other code, 8 and CHOICE included,
        // reports no bounds. A single non-null side is enough: min 5 with no max gives true.
        switch (this.getValue().getCode())
        {
            case 6:
            case 7:
            case 11:
                return this.minValue != null || this.maxValue != null;
            case 9:
                return this.minDate != null || this.maxDate != null;
            case 10:
                return this.minTime != null || this.maxTime != null;
            case 15:
                return this.minDateTime != null || this.maxDateTime != null;
            default:
                return false;
        }
    }

    public String getDefaultValueText()
    {
        return this.defaultValue;
    }

    // Returns false when an existing default value may not be replaced.
    boolean trySetDefaultValue(String val)
    {
        boolean done = false;

        // val must not be null, because its length is read below. Example: with an empty default
        // and val "abc", the text is taken and true is returned. On a non-STRING parameter that
        // already has "x", false is returned and nothing changes.
        if (this.defaultValue.length() > 0)  // already set
        {
            // Only string parameters may replace an existing default value.
            if (this.getValue() == com.dranetor.reports.common.value.ValueType.STRING)
            {
                this.defaultValue = val;
                done = true;
            }
        }
        else
        {
            done = true;
            this.defaultValue = val;
        }

        if (done)
        {
            // a default value replaces the bounds and the dynamic source
            if (this.defaultValue.length() > 0)
            {
                this.setMinValue(null);
                this.setMaxValue(null);
                this.setDynamicSource(false);
            }

            // A special default switches off required, multi-value and optional and allows custom
            // input, all through setters that also update the base value type.
            if (DefaultValueRules.isSpecialValue(this.defaultValue))
            {
                this.setRequired(false);
                this.setAllowCustomInput(true);
                this.setMultiValue(false);
                this.setOptional(false);
            }
        }
        return done;
    }

    // date values
    public DateValue getMinDate()
    {
        return this.minDate;
    }

    void setMinDate(DateValue val)
    {
        this.minDate = val;
    }

    public DateValue getMaxDate()
    {
        return this.maxDate;
    }

    void setMaxDate(DateValue val)
    {
        this.maxDate = val;
    }

    // time values
    public TimeValue getMinTime()
    {
        return this.minTime;
    }

    void setMinTime(TimeValue val)
    {
        this.minTime = val;
    }

    public TimeValue getMaxTime()
    {
        return this.maxTime;
    }

    void setMaxTime(TimeValue val)
    {
        this.maxTime = val;
    }

    // date-time values
    public DateTimeValue getMinDateTime()
    {
        return this.minDateTime;
    }

    void setMinDateTime(DateTimeValue val)
    {
        this.minDateTime = val;
    }

    public DateTimeValue getMaxDateTime()
    {
        return this.maxDateTime;
    }

    void setMaxDateTime(DateTimeValue val)
    {
        this.maxDateTime = val;
    }

    public boolean isRangeEnabled()
    {
        return this.rangeEnabled;
    }
    void setRangeEnabled(boolean rangeEnabled)
    {
        this.rangeEnabled = rangeEnabled;
    }

    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }

    public RangeKind getRangeKind()
    {
        return this.rangeKind;
    }

    public boolean isBounded()
    {
        // NEW and the database parameter kinds are not counted as bounded.
        return this.rangeKind == RangeKind.OPEN || this.rangeKind == RangeKind.BOUNDED;
    }
    void setRangeKind(RangeKind rangeKind)
    {
        this.rangeKind = rangeKind;
    }

    VendorType getVendor()
    {
        return this.vendor;
    }
    void setVendor(VendorType vendor)
    {
        this.vendor = vendor;
    }

    boolean isNewRange()
    {
        return this.rangeKind == RangeKind.NEW;
    }

    boolean isOpenOrNew()
    {
        return this.rangeKind == RangeKind.NEW || this.rangeKind == RangeKind.OPEN;
    }

    void setAllowDiscrete(boolean val)
    {
        // The old state is read from whether the type already equals its required form. The event
        // fires only when that state flips.
        boolean oldRequired = this.getValueType() == this.getValueType().asRequired();

        this.setValueType(val ? this.getValueType().asRequired() : this.getValueType().asNotRequired());

        if (oldRequired != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    void setMultiValue(boolean multiValue)
    {
        // The base value type is updated on every call, but the event fires only when the flag
        // really changes.
        boolean oldMultiValue = this.multiValue;

        this.setValueType(multiValue ? this.getValueType().asMultiValue() : this.getValueType().asSingleValue());
        // Turning multi-value off always clears optional as well, with no separate event for that.
        if(!multiValue)
        {
            this.optional = false;
        }
        this.multiValue = multiValue;
        if(oldMultiValue != multiValue)
        {
            this.notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public boolean isOptional()
    {
        return this.optional;
    }

    void setOptional(boolean val)
    {
        boolean optional = this.optional;
        // Setting optional switches the base value type to its multi-value form but leaves the
        // multiValue flag as it is. Clearing optional leaves the type unchanged.
        if (val)
        {
            this.setValueType(this.getValueType().asMultiValue());
        }
        this.optional = val;

        if (optional != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public boolean isRequired()
    {
        return this.required;
    }

    void setRequired(boolean val)
    {
        boolean required = this.required;

        this.required = val;
        // The type is recomputed on each call, so it follows the flag even when the value is
        // unchanged.
        this.setValueType(this.required ? this.getValueType().asRequired() : this.getValueType().asNotRequired());

        if (required != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public boolean isAllowsCustomInputFlag()
    {
        return this.allowsCustomInput;
    }

    public void setAllowCustomInput(boolean val)
    {
        // Unlike the other flag setters, this raises no change event.
        this.allowsCustomInput = val;
    }

    public boolean isMultiValue()
    {
        return this.multiValue;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }
    void setHidden(boolean val)
    {
        boolean oldHidden = this.hidden;

        // setHidden, setMaxEntries and setCaseSensitive raise SETTINGS_CHANGED only when the
        // stored value really changes.
        this.hidden = val;

        if (oldHidden != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public int getMaxEntries()
    {
        return this.maxEntries;
    }
    void setMaxEntries(int val)
    {
        int oldVal = this.maxEntries;

        this.maxEntries = val;

        if (oldVal != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public boolean isCaseSensitive()
    {
        return this.caseSensitive;
    }
    void setCaseSensitive(boolean val)
    {
        boolean oldVal = this.caseSensitive;

        this.caseSensitive = val;

        if (oldVal != val)
        {
            notifyChanged(ChangeEvent.SETTINGS_CHANGED);
        }
    }

    public String getLabel()
    {
        return this.label;
    }
    void setLabel(String val)
    {
        this.label = val;
    }

    public boolean isDynamicSource()
    {
        return this.dynamicSource;
    }

    public DefaultSourceType getDefaultSource()
    {
        return this.defaultSource;
    }

    public boolean isFiltered()
    {
        return this.filtered;
    }

    void setDynamicSource(boolean val)
    {
        this.dynamicSource = val;
    }

    void updateValueSource(DefaultSourceType source, boolean isFiltered, boolean doUpdate)
    {
        DefaultSourceType oldSource = this.defaultSource;
        boolean oldFilter = this.filtered;

        // The new source and filter are stored before the check, so they stay set even if
        // rebuilding the values fails below.
        this.defaultSource = source;
        this.filtered = isFiltered;

        // No need to recreate values if they are empty, or if neither the source nor the filter has changed.
        if (doUpdate && getValueCount() != 0 && (oldSource != this.defaultSource || oldFilter != this.filtered))
        {
            com.dranetor.reports.common.value.ValueType valueType = this.getValue();

            // The values go through a ValueDefinitionInfo with the new source info, and whatever
            // it then reports replaces the current lists.
            ValueDefinitionInfo valueInfo = new ValueDefinitionInfo(valueType);
            try
            {
                int nValues = this.getValueCount();
                for (int i = 0; i < nValues; i++)
                {
                    valueInfo.addValue(this.getValue(i),
                                                this.getValueDescription(i));
                }

                // build and save attributes
                ValueSourceInfo sourceInfo = null;
                if (valueType == com.dranetor.reports.common.value.ValueType.STRING)
                {
                    FieldManagerBase dataDefn = this.getDataDefinition();
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(dataDefn != null);
                    // For STRING parameters the report definition must be a ReportDefinition, or
                    // the cast throws.
                    ReportDefinition reportDefinition = (ReportDefinition)dataDefn.getReportDefinition();
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(reportDefinition != null);
                    sourceInfo = ValueSourceInfo.create(this.defaultSource, this.filtered, reportDefinition.getDataSource());
                }
                else
                    sourceInfo = ValueSourceInfo.create(this.defaultSource, this.filtered);
                valueInfo.setSourceInfo(sourceInfo);
            }
            catch (InvalidValueException sfe)
            {
                com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
                // After a failure the old values and descriptions are kept, because clearing
                // happens only after the rebuild succeeds.
                return;
            }

            // replace values and descriptions with the rebuilt ones
            this.clearValues();
            int nValues1 = valueInfo.getValueCount();
            for (int i = 0; i < nValues1; i++)
            {
                this.addValue(valueInfo.getValue(i), valueInfo.getDescription(i));
            }
        }
    }

    public String getValueDescription(int index)
    {
        return (String)this.valueDescriptions.get(index);
    }

    void setValueDescription(int index, String value)
    {
        // Only the description at that index changes; the value list is untouched.
        this.valueDescriptions.set(index, value);
    }

    public String getAltNameOrName()
    {
        // The superclass strips the '?' marker from the name.
        return super.getNameWithoutPrefix('?');
    }

    /**
     * Works like an enum with three shared instances, compared by identity. fromCode returns null
     * for any code other than 0, 1 or 2.
     */
    static final class ValueSource
    {
        final static int SOURCE_DEFAULT     = 0;
        final static int SOURCE_ALT         = 1;
        final static int SOURCE_LAST        = 2;

        private final int code;

        final static ValueSource DEFAULT   = new ValueSource(SOURCE_DEFAULT);
        final static ValueSource ALTERNATE = new ValueSource(SOURCE_ALT);
        final static ValueSource LAST      = new ValueSource(SOURCE_LAST);

        private ValueSource(int code)
        {
            this.code = code;
        }

        static ValueSource fromCode(int apiCode)
        {
            switch (apiCode)
            {
                case SOURCE_DEFAULT:
                    return DEFAULT;
                case SOURCE_ALT:
                    return ALTERNATE;
                case SOURCE_LAST:
                    return LAST;
                default:
                    return null;
            }
        }

        public int getCode()
        {
            return this.code;
        }
    }

    /**
     * Works like an enum with two shared instances. readFields checks isValidCode first, so an
     * unknown stored code is not turned into a new instance.
     */
    public static final class VendorType
    {
        public static final int VENDOR_UNKNOWN  = 0;
        public static final int VENDOR_PEOPLESOFT = 1;

        public static final VendorType UNKNOWN = new VendorType(VENDOR_UNKNOWN);
        public static final VendorType PEOPLESOFT = new VendorType(VENDOR_PEOPLESOFT);

        private final int code;

        private VendorType(int val)
        {
            code = val;
        }

        public static VendorType fromCode(int val)
        {
            switch (val)
            {
                case VENDOR_UNKNOWN:
                    return UNKNOWN;
                case VENDOR_PEOPLESOFT:
                    return PEOPLESOFT;
                default:
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);
                    // This is a new instance on each call, so comparing it with == against UNKNOWN
                    // or the other constant gives false.
                    return new VendorType(val);
            }
        }

        public static boolean isValidCode(int val)
        {
            switch (val)
            {
                case VENDOR_UNKNOWN:
                case VENDOR_PEOPLESOFT:
                    return true;
                default:
                    return false;
            }
        }

        public int getCode()
        {
            return code;
        }

        public String toString()
        {
            // Any other code fails the assertion and, if that does not throw, returns "".
            switch (code)
            {
                case VENDOR_UNKNOWN:
                    return "unknownVendor";
                case VENDOR_PEOPLESOFT:
                    return "peopleSoft";
                default:
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(false,"Invalid parameter field definition");
                    return "";
            }
        }
    }

    // The names callers use for the members above.

    public boolean filtered()
    {
        // These aliases call the matching getter, so overriding the getter also changes the alias.
        return isFiltered();
    }

    public boolean multiValue()
    {
        return isMultiValue();
    }

    public NumericValue getMinNumericValue()
    {
        return getMinValue();
    }

    public NumericValue getMaxNumericValue()
    {
        return getMaxValue();
    }

    public DateValue getMinDateValue()
    {
        return getMinDate();
    }

    public DateValue getMaxDateValue()
    {
        return getMaxDate();
    }

    public TimeValue getMinTimeValue()
    {
        return getMinTime();
    }

    public TimeValue getMaxTimeValue()
    {
        return getMaxTime();
    }

    public DateTimeValue getMinDateTimeValue()
    {
        return getMinDateTime();
    }

    public DateTimeValue getMaxDateTimeValue()
    {
        return getMaxDateTime();
    }

    // --- names callers use for the members above ---

    public boolean allowsNull() { return isNullable2(); }

    public boolean allowsDiscreteValues() { return isDiscrete(); }

    public boolean allowsRangeValues() { return isRangeEnabled(); }

    /** Both single values and ranges may be given. */
    public boolean allowsRangeAndDiscreteValues() { return isRangeEnabled() && isDiscrete(); }

    /**
     * Gives the same answer as allowsRangeValues.
     */
    public boolean isRange() { return isRangeEnabled(); }

    public boolean hasRangeLimits() { return hasBounds(); }

    /** The prompt shown for the parameter is its label. */
    public String getPromptText() { return getLabel(); }

    void setPromptText(String text) { setLabel(text); }

    /** Only values from the pick list: no custom input. */
    public boolean isPickListOnly() { return !isAllowsCustomInputFlag(); }

    public RangeKind getParameterKind() { return getRangeKind(); }

    public boolean isParameter() { return true; }

    /** A parameter of a database table or connection (not a report parameter). */
    public boolean isDatabaseParameter()
    {
        RangeKind kind = getRangeKind();
        // Only the TABLE_PARAMETER and CONNECTION_PARAMETER kinds count; isActive and isShared
        // both rely on this.
        return kind == RangeKind.TABLE_PARAMETER || kind == RangeKind.CONNECTION_PARAMETER;
    }

    /** Where the parameter comes from: a table's (stored procedure's) or the connection's, else the report's. */
    public ParameterKind getParameterType()
    {
        // CONNECTION_PARAMETER maps to CONNECTION and TABLE_PARAMETER maps to STORED_PROCEDURE.
        // Every other kind, NEW and OPEN included, maps to REPORT.
        RangeKind kind = getRangeKind();
        if (kind == RangeKind.CONNECTION_PARAMETER)
            return ParameterKind.CONNECTION;
        return kind == RangeKind.TABLE_PARAMETER ? ParameterKind.STORED_PROCEDURE : ParameterKind.REPORT;
    }

    /**
     * The field id and the index are both the instance id, not a position in any list.
     */
    public int getFieldId() { return getId(); }

    public int getIndex() { return getId(); }

    public String getParameterName() { return getName(); }

    // --- formulas ---

    /** The parameter's value type as a formula value type. */
    public com.dranetor.reports.common.value.FormulaValueType getType()
    {
        return getFormulaValueType();
    }

    /** The default values are the values the parameter offers (its pick list). */
    public int getDefaultValueCount()
    {
        // Counts the same list as getValueCount, so the "default values" are exactly the offered
        // values.
        return getValueCount();
    }

    public FieldValue getDefaultValue(int index)
    {
        return getValue(index);
    }

    /**
     * A string parameter's edit mask: the text its value range carries (RangeFactory.create(mask)
     * gives ValueRange.createWithDefault(mask), which applyValueRange keeps as the default value).
     */
    public String getEditMask()
    {
        // This is the same text as the default value, so trySetDefaultValue and readFields'
        // clearing of special values also change the mask.
        return this.defaultValue;
    }

    /**
     * A boolean parameter's group number: its spec is ParameterSpec.create(partOfGroup, groupId,
     * exclusive, range), so the number is kept where other parameters keep the maximum entry count.
     */
    public int getGroupId()
    {
        // setValueType2 sets maxEntries back to 0 when a parameter leaves CHOICE, and that also
        // resets this number.
        return getMaxEntries();
    }

    /**
     * The field the parameter's formula text names (bindFieldRef gives a parameter the formula text
     * of the field it is bound to); null when the text names none.
     */
    public FieldDefinition2 getLinkFormula()
    {
        // A null or empty formula text returns null without a lookup.
        if (this.formulaText2 == null || this.formulaText2.length() == 0)
            return null;
        return ((FieldManager)this.getDataDefinition()).findFieldByFormulaForm(this.formulaText2);
    }

    /**
     * A parameter of the data source (table/connection) is active: the data source takes its value
     * in every run, so its field counts as in use though no formula names it (derived from
     * isDatabaseParameter).
     */
    public boolean isActive()
    {
        return isDatabaseParameter();
    }

    /**
     * A data source's parameter is shared with that table/connection, so its value stays usable
     * when the report's list no longer holds it (derived from isDatabaseParameter).
     */
    public boolean isShared()
    {
        return isDatabaseParameter();
    }

    /** The report's list of parameter fields this parameter is kept in. */
    public List getContainer()
    {
        // A read-only view of the live list: later changes to the list show through, and add or
        // remove calls on the view throw UnsupportedOperationException.
        return java.util.Collections.unmodifiableList(getDataDefinition().parameterFields);
    }

    /** Applies the value options to the flags of the same names; null keeps them. */
    void setValueOptions(ParameterValueOptions options)
    {
        if (options == null)
            return;
        // Only these three flags are applied; setMultiValue(false) also clears optional.
        setRangeEnabled(options.isRangeEnabled());
        setAllowCustomInput(options.allowsCustomInput());
        setMultiValue(options.isMultiValue());
    }

    /** Replaces the values and descriptions with the list's; null keeps them. */
    void setDefaultValues(DefaultValueList defaultValues)
    {
        if (defaultValues == null)
            return;
        // The lists are replaced, and one SETTINGS_CHANGED event fires even when the new list is
        // empty or equal to the old one.
        clearValues();
        for (int i = 0; i < defaultValues.getCount(); i++)
            addValue(defaultValues.getValue(i), defaultValues.getDescription(i));
        notifyChanged(ChangeEvent.SETTINGS_CHANGED);
    }
}
