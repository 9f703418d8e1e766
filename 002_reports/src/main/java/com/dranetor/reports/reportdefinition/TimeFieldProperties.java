/*
 * Keeps nine time-format properties in the name-keyed storage of FormatProperties: the five enum
 * properties are stored as ordinals through setIntValue and turned back into constants with
 * values()[...] in the getters, and the four texts go through setString. The public constructors
 * fill the properties, while the private one can strip them all again for createEmpty. Two stream
 * forms exist: serialize and serializeWith write plain values then formulas through ReportFormula,
 * and writeToStream and readFromStream wrap the same values in nested records with formulas
 * through the field manager. Both forms depend on writeValues and readValues keeping one property
 * order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.HashSet;
import java.util.Set;

/**
 * Time formatting as nine named properties, the way DateFieldProperties holds dates: five enum
 * values stored as ints (12/24-hour base, AM/PM position, hour, minute and second form) and four
 * strings (AM and PM texts, the two separators). Each property can also carry a formula.
 */
public class TimeFieldProperties extends FormatProperties
{
    /**
     * These names are the keys passed to the base class getters and setters and to getFormula and
     * setFormula, and getPropertyType matches on them, so each constant must stay distinct.
     */
    public static final String timeBaseName = "timeBase";
    public static final String amPmTypeName = "amPMType";
    public static final String hourTypeName = "hourType";
    public static final String minuteTypeName = "minuteType";
    public static final String secondTypeName = "secondType";
    public static final String amStringName = "amString";
    public static final String pmStringName = "pmString";
    public static final String hourMinuteSeparatorName = "hourMinuteSeparator";
    public static final String minuteSecondSeparatorName = "minuteSecondSeparator";

    /** The names of the properties, shared by all instances. */
    public static final Set propertyNames = new HashSet();

    /**
     * Fills the shared set once at class load; getPropertyType uses it to recognise the five int
     * properties after the four string names have been ruled out.
     */
    static
    {
        propertyNames.add(timeBaseName);
        propertyNames.add(amPmTypeName);
        propertyNames.add(hourTypeName);
        propertyNames.add(minuteTypeName);
        propertyNames.add(secondTypeName);
        propertyNames.add(amStringName);
        propertyNames.add(pmStringName);
        propertyNames.add(hourMinuteSeparatorName);
        propertyNames.add(minuteSecondSeparatorName);
    }

    /** The default: 12-hour time, AM/PM after the time, numeric hour, minute and second, ":" separators. */
    public TimeFieldProperties()
    {
        // Each default goes through the same setter a reader uses, so enum defaults are stored as
        // ordinals just like loaded values.
        setTimeBase(TimeBase.mod12);
        setAmPMType(AMPMType.after);
        setHourType(HourType.numericHour);
        setMinuteType(MinuteType.numericMinute);
        setSecondType(SecondType.numericSecond);
        setAmString("AM");
        setPmString("PM");
        setHourMinuteSeparator(":");
        setMinuteSecondSeparator(":");
    }

    /**
     * Unlike the no-argument constructor this one does not run the default setters first; every
     * value comes from copyFrom on the source.
     */
    public TimeFieldProperties(TimeFieldProperties source)
    {
        copyFrom(source);
    }

    /**
     * this() always sets all nine defaults first; with setDefaults false each one is then removed
     * again, leaving an instance with none of the nine properties set.
     */
    private TimeFieldProperties(boolean setDefaults)
    {
        this();
        if (!setDefaults)
        {
            removeProperty(timeBaseName);
            removeProperty(amPmTypeName);
            removeProperty(hourTypeName);
            removeProperty(minuteTypeName);
            removeProperty(secondTypeName);
            removeProperty(amStringName);
            removeProperty(pmStringName);
            removeProperty(hourMinuteSeparatorName);
            removeProperty(minuteSecondSeparatorName);
        }
    }

    /**
     * Returns the shared static set itself rather than a copy, so a change made through it is seen
     * by every instance and by getPropertyType.
     */
    final Set getPropertyNames()
    {
        return propertyNames;
    }

    /** The separators and texts are strings, the rest ints; any other name is invalid. */
    public PropertyKind getPropertyType(String name)
    {
        // The string check must come first because all nine names are in propertyNames. Example:
        // "amString" gives stringKind, "hourType" fails this test but is in the set and gives
        // intKind, and any unknown name gives invalidKind. A null name throws
        // NullPointerException.
        if (name.equals(amStringName) || name.equals(pmStringName) || name.equals(hourMinuteSeparatorName) || name.equals(minuteSecondSeparatorName))
            return PropertyKind.stringKind;
        if (propertyNames.contains(name))
            return PropertyKind.intKind;
        return PropertyKind.invalidKind;
    }

    public TimeBase getTimeBase()
    {
        // The stored int indexes TimeBase.values(), so reordering the enum's constants changes
        // what stored values mean, and an int outside the range throws
        // ArrayIndexOutOfBoundsException; the other four enum getters work the same way.
        return TimeBase.values()[getInt(timeBaseName)];
    }

    void setTimeBase(TimeBase value)
    {
        setIntValue(timeBaseName, value.ordinal());
    }

    public AMPMType getAmPMType()
    {
        return AMPMType.values()[getInt(amPmTypeName)];
    }

    void setAmPMType(AMPMType value)
    {
        setIntValue(amPmTypeName, value.ordinal());
    }

    public HourType getHourType()
    {
        return HourType.values()[getInt(hourTypeName)];
    }

    void setHourType(HourType value)
    {
        setIntValue(hourTypeName, value.ordinal());
    }

    public MinuteType getMinuteType()
    {
        return MinuteType.values()[getInt(minuteTypeName)];
    }

    void setMinuteType(MinuteType value)
    {
        setIntValue(minuteTypeName, value.ordinal());
    }

    public SecondType getSecondType()
    {
        return SecondType.values()[getInt(secondTypeName)];
    }

    void setSecondType(SecondType value)
    {
        setIntValue(secondTypeName, value.ordinal());
    }

    public String getAmString()
    {
        return getString(amStringName);
    }

    void setAmString(String value)
    {
        setString(amStringName, value);
    }

    public String getPmString()
    {
        return getString(pmStringName);
    }

    void setPmString(String value)
    {
        setString(pmStringName, value);
    }

    public String getHourMinuteSeparator()
    {
        return getString(hourMinuteSeparatorName);
    }

    void setHourMinuteSeparator(String value)
    {
        setString(hourMinuteSeparatorName, value);
    }

    public String getMinuteSecondSeparator()
    {
        return getString(minuteSecondSeparatorName);
    }

    void setMinuteSecondSeparator(String value)
    {
        setString(minuteSecondSeparatorName, value);
    }

    /**
     * Same result as getAmPMType, reached under a second spelling of the name.
     */
    public AMPMType getAmPmType()
    {
        return getAmPMType();
    }

    /** The properties with their formulas evaluated for the given range (this when none has a formula). */
    public TimeFieldProperties cloneFor(CellRange range) throws FieldException
    {
        return (TimeFieldProperties) withSubstitutions(range);
    }

    FormatProperties createEmpty(boolean setDefaults)
    {
        // true gives a fully defaulted instance, false gives one with all nine properties removed
        // (see the private constructor).
        return new TimeFieldProperties(setDefaults);
    }

    void assignFrom(FormatProperties source)
    {
    }

    /** The plain values in their stored order. */
    private void writeValues(ObjectWriter writer) throws ReportException, SerializationException
    {
        // This order (five ordinals, then AM text, PM text, hour-minute and minute-second
        // separators) is the contract with readValues; a new property has to go into both methods
        // at the same position.
        writer.writeInt(getTimeBase().ordinal());
        writer.writeInt(getAmPMType().ordinal());
        writer.writeInt(getHourType().ordinal());
        writer.writeInt(getMinuteType().ordinal());
        writer.writeInt(getSecondType().ordinal());
        writer.writeString(getAmString());
        writer.writeString(getPmString());
        writer.writeString(getHourMinuteSeparator());
        writer.writeString(getMinuteSecondSeparator());
    }

    private void readValues(RecordReader reader) throws ReportException, SerializationException
    {
        // Each value is applied as soon as it is read, so if a later read or ordinal lookup fails,
        // the properties read before it have already been replaced.
        setTimeBase(TimeBase.values()[reader.readInt()]);
        setAmPMType(AMPMType.values()[reader.readInt()]);
        setHourType(HourType.values()[reader.readInt()]);
        setMinuteType(MinuteType.values()[reader.readInt()]);
        setSecondType(SecondType.values()[reader.readInt()]);
        setAmString(reader.readString());
        setPmString(reader.readString());
        setHourMinuteSeparator(reader.readString());
        setMinuteSecondSeparator(reader.readString());
    }

    /** The values, then one formula per property in the same order (serializeWith reads it back). */
    void serialize(ObjectWriter writer) throws ReportException, SerializationException
    {
        // No record header surrounds this form; the values and formulas follow each other directly
        // in the stream.
        writeValues(writer);
        // Formulas go out in the same property order as the values, and serializeWith reads them
        // back in that order to pair each formula with its name.
        ReportFormula.writeFormula(writer, getFormula(timeBaseName));
        ReportFormula.writeFormula(writer, getFormula(amPmTypeName));
        ReportFormula.writeFormula(writer, getFormula(hourTypeName));
        ReportFormula.writeFormula(writer, getFormula(minuteTypeName));
        ReportFormula.writeFormula(writer, getFormula(secondTypeName));
        ReportFormula.writeFormula(writer, getFormula(amStringName));
        ReportFormula.writeFormula(writer, getFormula(pmStringName));
        ReportFormula.writeFormula(writer, getFormula(hourMinuteSeparatorName));
        ReportFormula.writeFormula(writer, getFormula(minuteSecondSeparatorName));
    }

    void serializeWith(RecordReader reader, ReadContext context) throws ReportException, SerializationException
    {
        readValues(reader);
        // Reads with the given read context; each result is cast to Formula before it is attached
        // to its property.
        setFormula(timeBaseName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(amPmTypeName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(hourTypeName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(minuteTypeName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(secondTypeName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(amStringName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(pmStringName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(hourMinuteSeparatorName, (Formula)ReportFormula.readFormula(reader, context, null));
        setFormula(minuteSecondSeparatorName, (Formula)ReportFormula.readFormula(reader, context, null));
    }

    /**
     * The record kept with a report object: an outer record holding the value record and then the
     * formulas, written through the field manager (readFromStream reads it back).
     */
    void writeToStream(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException
    {
        // The outer record is opened first and closed last, so the value record nests inside it
        // and the formulas follow it within the outer record.
        writer.startRecord(OUTER_RECORD, 1792, 2);
        writer.startRecord(VALUE_RECORD, 1792, 1);
        writeValues(writer);
        // Closing the value record here keeps the formulas outside it, which readFromStream
        // expects when it calls finishRecord after readValues.
        writer.endRecord();
        FieldManager fieldManager = definition.getFieldManager();
        // Formulas go through the definition's field manager, in the same property order used by
        // writeValues.
        fieldManager.writeFormula(getFormula(timeBaseName), writer);
        fieldManager.writeFormula(getFormula(amPmTypeName), writer);
        fieldManager.writeFormula(getFormula(hourTypeName), writer);
        fieldManager.writeFormula(getFormula(minuteTypeName), writer);
        fieldManager.writeFormula(getFormula(secondTypeName), writer);
        fieldManager.writeFormula(getFormula(amStringName), writer);
        fieldManager.writeFormula(getFormula(pmStringName), writer);
        fieldManager.writeFormula(getFormula(hourMinuteSeparatorName), writer);
        fieldManager.writeFormula(getFormula(minuteSecondSeparatorName), writer);
        // Closes the outer record opened at the start, after all nine formulas.
        writer.endRecord();
    }

    void readFromStream(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException
    {
        // Headers are read in the same nesting as writeToStream opens them: outer record, then
        // value record.
        reader.readRecordHeader(OUTER_RECORD, 1792, 101);
        reader.readRecordHeader(VALUE_RECORD, 1792, 101);
        readValues(reader);
        // Ends the value record so the following formula reads start at the formulas inside the
        // outer record.
        reader.finishRecord();
        FieldManager fieldManager = definition.getFieldManager();
        // The nine formulas are read in write order, so each formula is attached to the property
        // it was written for.
        setFormula(timeBaseName, (Formula)fieldManager.readFormula(reader));
        setFormula(amPmTypeName, (Formula)fieldManager.readFormula(reader));
        setFormula(hourTypeName, (Formula)fieldManager.readFormula(reader));
        setFormula(minuteTypeName, (Formula)fieldManager.readFormula(reader));
        setFormula(secondTypeName, (Formula)fieldManager.readFormula(reader));
        setFormula(amStringName, (Formula)fieldManager.readFormula(reader));
        setFormula(pmStringName, (Formula)fieldManager.readFormula(reader));
        setFormula(hourMinuteSeparatorName, (Formula)fieldManager.readFormula(reader));
        setFormula(minuteSecondSeparatorName, (Formula)fieldManager.readFormula(reader));
        // Ends the outer record once all nine formulas have been read.
        reader.finishRecord();
    }

    /** The record types of the time format (the date format uses 243 and 242). */
    private static final int OUTER_RECORD = 245;
    /**
     * Used above its declaration, which Java allows because both are static final compile-time
     * constants.
     */
    private static final int VALUE_RECORD = 244;
}
