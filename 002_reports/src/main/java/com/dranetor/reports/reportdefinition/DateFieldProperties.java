/*
 * Holds the date formatting settings of a field as fifteen named properties in the
 * FormatProperties store: ten enum settings kept as ints and five separator strings. Each property
 * also has a Formula slot under the same key, reached through the Object accessors. Enum getters
 * convert the stored int with fromInt, and setters store value(). Plain values and formulas are
 * saved and loaded in one fixed property order, by serialize/serializeWith and by the record-based
 * writeObjectFields/readObjectFields. Each writer and its reader must therefore change together.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DateFieldProperties extends FormatProperties {
   /**
    * These are the property keys. The accessors and getPropertyType use the same text as string
    * literals rather than these constants, so renaming a key means changing every literal as well.
    */
   public static final String windowsDefaultTypeName = "windowsDefaultType";
   public static final String dateOrderName = "dateOrder";
   public static final String yearTypeName = "yearType";
   public static final String monthTypeName = "monthType";
   public static final String dayTypeName = "dayType";
   public static final String dayOfWeekTypeName = "dayOfWeekType";
   public static final String dayOfWeekPositionName = "dayOfWeekPosition";
   public static final String dayOfWeekEnclosureName = "dayOfWeekEnclosure";
   public static final String eraTypeName = "eraType";
   public static final String calendarTypeName = "calendarType";
   public static final String zeroSeparatorName = "zeroSeparator";
   public static final String firstSeparatorName = "firstSeparator";
   public static final String secondSeparatorName = "secondSeparator";
   public static final String thirdSeparatorName = "thirdSeparator";
   public static final String dayOfWeekSeparatorName = "dayOfWeekSeparator";
   /**
    * The static block below fills this set once with the fifteen keys that getPropertyType
    * accepts. Its iteration order carries no meaning, because the serialized order is fixed by the
    * read and write methods.
    */
   public static final Set propertyNames = new HashSet();

   static {
      propertyNames.add("windowsDefaultType");
      propertyNames.add("dateOrder");
      propertyNames.add("yearType");
      propertyNames.add("monthType");
      propertyNames.add("dayType");
      propertyNames.add("dayOfWeekEnclosure");
      propertyNames.add("dayOfWeekPosition");
      propertyNames.add("dayOfWeekType");
      propertyNames.add("eraType");
      propertyNames.add("calendarType");
      propertyNames.add("zeroSeparator");
      propertyNames.add("firstSeparator");
      propertyNames.add("secondSeparator");
      propertyNames.add("thirdSeparator");
      propertyNames.add("dayOfWeekSeparator");
   }

   /**
    * Builds an instance with all fifteen properties set to the defaults of the constructor below.
    */
   public DateFieldProperties() {
      this(true);
   }

   /**
    * With setDefaults false, no property is written and the caller must fill them, for example by
    * copying or reading. With true, all fifteen are set: year-month-day order, short year,
    * zero-padded numeric month and day, no day of week, no era, Gregorian calendar, and a dash as
    * the first and second separator.
    */
   public DateFieldProperties(boolean setDefaults) {
      if (setDefaults) {
         this.setWindowsDefaultType(WindowsDefaultType.useWindowsShortDate);
         this.setDateOrder(DateOrder.yearMonthDay);
         this.setYearType(YearType.shortYear);
         this.setMonthType(MonthType.leadingZeroNumericMonth);
         this.setDayType(DayType.leadingZeroNumericDay);
         this.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
         this.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
         this.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
         this.setEraType(EraType.noEra);
         this.setCalendarType(CalendarType.gregorianCalendar);
         this.setZeroSeparator("");
         this.setFirstSeparator("-");
         this.setSecondSeparator("-");
         this.setThirdSeparator("");
         this.setDayOfWeekSeparator("");
      }

   }

   /**
    * Takes every property from source through copyFrom, without setting defaults first.
    */
   public DateFieldProperties(DateFieldProperties source) {
      this.copyFrom(source);
   }

   /**
    * Returns the shared static set itself, not a copy.
    */
   final Set getPropertyNames() {
      return propertyNames;
   }

   /**
    * Maps a key to its storage kind. The five separator keys give stringKind, the ten enum keys
    * give intKind, and anything else, including a misspelled key, gives invalidKind. For example,
    * eraType gives intKind, firstSeparator gives stringKind and prefixSeparator gives invalidKind.
    * name must not be null, because name.equals would throw a NullPointerException.
    */
   public PropertyKind getPropertyType(String name) {
      if (!name.equals("zeroSeparator") && !name.equals("firstSeparator") && !name.equals("secondSeparator") && !name.equals("thirdSeparator") && !name.equals("dayOfWeekSeparator")) {
         return !name.equals("windowsDefaultType") && !name.equals("dateOrder") && !name.equals("yearType") && !name.equals("monthType") && !name.equals("dayType") && !name.equals("eraType") && !name.equals("calendarType") && !name.equals("dayOfWeekEnclosure") && !name.equals("dayOfWeekPosition") && !name.equals("dayOfWeekType") ? PropertyKind.invalidKind : PropertyKind.intKind;
      } else {
         return PropertyKind.stringKind;
      }
   }

   /**
    * Each enum getter reads the stored int and turns it back into the enum with fromInt. The
    * matching setter stores value() and is package-private, so code outside this package can read
    * these settings but not change them.
    */
   public WindowsDefaultType getWindowsDefaultType() {
      return WindowsDefaultType.fromInt(this.getInt("windowsDefaultType"));
   }

   void setWindowsDefaultType(WindowsDefaultType type) {
      this.setIntValue("windowsDefaultType", type.value());
   }

   public DateOrder getDateOrder() {
      return DateOrder.fromInt(this.getInt("dateOrder"));
   }

   void setDateOrder(DateOrder order) {
      this.setIntValue("dateOrder", order.value());
   }

   public YearType getYearType() {
      return YearType.fromInt(this.getInt("yearType"));
   }

   void setYearType(YearType type) {
      this.setIntValue("yearType", type.value());
   }

   public MonthType getMonthType() {
      return MonthType.fromInt(this.getInt("monthType"));
   }

   void setMonthType(MonthType type) {
      this.setIntValue("monthType", type.value());
   }

   public DayType getDayType() {
      return DayType.fromInt(this.getInt("dayType"));
   }

   void setDayType(DayType type) {
      this.setIntValue("dayType", type.value());
   }

   public DayOfWeekType getDayOfWeekType() {
      return DayOfWeekType.fromInt(this.getInt("dayOfWeekType"));
   }

   void setDayOfWeekType(DayOfWeekType type) {
      this.setIntValue("dayOfWeekType", type.value());
   }

   public DayOfWeekPosition getDayOfWeekPosition() {
      return DayOfWeekPosition.fromInt(this.getInt("dayOfWeekPosition"));
   }

   void setDayOfWeekPosition(DayOfWeekPosition position) {
      this.setIntValue("dayOfWeekPosition", position.value());
   }

   public DayOfWeekEnclosure getDayOfWeekEnclosure() {
      return DayOfWeekEnclosure.fromInt(this.getInt("dayOfWeekEnclosure"));
   }

   void setDayOfWeekEnclosure(DayOfWeekEnclosure enclosure) {
      this.setIntValue("dayOfWeekEnclosure", enclosure.value());
   }

   public EraType getEraType() {
      return EraType.fromInt(this.getInt("eraType"));
   }

   void setEraType(EraType type) {
      this.setIntValue("eraType", type.value());
   }

   public CalendarType getCalendarType() {
      return CalendarType.fromInt(this.getInt("calendarType"));
   }

   void setCalendarType(CalendarType type) {
      this.setIntValue("calendarType", type.value());
   }

   /**
    * Separators are kept as plain strings through getString and setString, with no checks on
    * length or content.
    */
   public String getZeroSeparator() {
      return this.getString("zeroSeparator");
   }

   void setZeroSeparator(String separator) {
      this.setString("zeroSeparator", separator);
   }

   public String getFirstSeparator() {
      return this.getString("firstSeparator");
   }

   void setFirstSeparator(String separator) {
      this.setString("firstSeparator", separator);
   }

   public String getSecondSeparator() {
      return this.getString("secondSeparator");
   }

   void setSecondSeparator(String separator) {
      this.setString("secondSeparator", separator);
   }

   public String getThirdSeparator() {
      return this.getString("thirdSeparator");
   }

   void setThirdSeparator(String separator) {
      this.setString("thirdSeparator", separator);
   }

   public String getDayOfWeekSeparator() {
      return this.getString("dayOfWeekSeparator");
   }

   void setDayOfWeekSeparator(String separator) {
      this.setString("dayOfWeekSeparator", separator);
   }

   /**
    * The formula accessors reach the same keys through getFormula and setFormula instead of the
    * typed value methods. As with the value setters, the formula setters are package-private.
    */
   public Formula getWindowsDefaultTypeObject() {
      return this.getFormula("windowsDefaultType");
   }

   void setWindowsDefaultTypeObject(Formula formula) {
      this.setFormula("windowsDefaultType", formula);
   }

   public Formula getDateOrderObject() {
      return this.getFormula("dateOrder");
   }

   void setDateOrderObject(Formula formula) {
      this.setFormula("dateOrder", formula);
   }

   public Formula getYearTypeObject() {
      return this.getFormula("yearType");
   }

   void setYearTypeObject(Formula formula) {
      this.setFormula("yearType", formula);
   }

   public Formula getMonthTypeObject() {
      return this.getFormula("monthType");
   }

   void setMonthTypeObject(Formula formula) {
      this.setFormula("monthType", formula);
   }

   public Formula getDayTypeObject() {
      return this.getFormula("dayType");
   }

   void setDayTypeObject(Formula formula) {
      this.setFormula("dayType", formula);
   }

   public Formula getDayOfWeekTypeObject() {
      return this.getFormula("dayOfWeekType");
   }

   void setDayOfWeekTypeObject(Formula formula) {
      this.setFormula("dayOfWeekType", formula);
   }

   public Formula getDayOfWeekPositionObject() {
      return this.getFormula("dayOfWeekPosition");
   }

   void setDayOfWeekPositionObject(Formula formula) {
      this.setFormula("dayOfWeekPosition", formula);
   }

   public Formula getDayOfWeekEnclosureObject() {
      return this.getFormula("dayOfWeekEnclosure");
   }

   void setDayOfWeekEnclosureObject(Formula formula) {
      this.setFormula("dayOfWeekEnclosure", formula);
   }

   public Formula getEraTypeObject() {
      return this.getFormula("eraType");
   }

   void setEraTypeObject(Formula formula) {
      this.setFormula("eraType", formula);
   }

   public Formula getCalendarTypeObject() {
      return this.getFormula("calendarType");
   }

   void setCalendarTypeObject(Formula formula) {
      this.setFormula("calendarType", formula);
   }

   public Formula getZeroSeparatorObject() {
      return this.getFormula("zeroSeparator");
   }

   void setZeroSeparatorObject(Formula formula) {
      this.setFormula("zeroSeparator", formula);
   }

   public Formula getFirstSeparatorObject() {
      return this.getFormula("firstSeparator");
   }

   void setFirstSeparatorObject(Formula formula) {
      this.setFormula("firstSeparator", formula);
   }

   public Formula getSecondSeparatorObject() {
      return this.getFormula("secondSeparator");
   }

   void setSecondSeparatorObject(Formula formula) {
      this.setFormula("secondSeparator", formula);
   }

   public Formula getThirdSeparatorObject() {
      return this.getFormula("thirdSeparator");
   }

   void setThirdSeparatorObject(Formula formula) {
      this.setFormula("thirdSeparator", formula);
   }

   public Formula getDayOfWeekSeparatorObject() {
      return this.getFormula("dayOfWeekSeparator");
   }

   void setDayOfWeekSeparatorObject(Formula formula) {
      this.setFormula("dayOfWeekSeparator", formula);
   }

   /**
    * Returns the base class's withSubstitutions result for the given range, cast back to this
    * type. The cast depends on that result being a DateFieldProperties.
    */
   public DateFieldProperties createCopy(CellRange range) throws FieldException {
      return (DateFieldProperties)this.withSubstitutions(range);
   }

   /**
    * Factory for a fresh instance of this same type, with or without defaults.
    */
   FormatProperties createEmpty(boolean setDefaults) {
      return new DateFieldProperties(setDefaults);
   }

   void assignFrom(FormatProperties source) {
   }

   /**
    * Writes the fifteen plain values in the persisted order. First come eight ints (dateOrder,
    * yearType, monthType, dayType, dayOfWeekType, windowsDefaultType, eraType, calendarType), then
    * the five separator strings, then the dayOfWeekPosition and dayOfWeekEnclosure ints. This
    * order differs from both propertyNames and the constructor. readFormatFields and
    * readObjectFields read positions, not names, so they must follow exactly this sequence.
    */
   private void writeFormatFields(ObjectWriter writer) throws ReportException, SerializationException {
      writer.writeInt(this.getDateOrder().value());
      writer.writeInt(this.getYearType().value());
      writer.writeInt(this.getMonthType().value());
      writer.writeInt(this.getDayType().value());
      writer.writeInt(this.getDayOfWeekType().value());
      writer.writeInt(this.getWindowsDefaultType().value());
      writer.writeInt(this.getEraType().value());
      writer.writeInt(this.getCalendarType().value());
      writer.writeString(this.getZeroSeparator());
      writer.writeString(this.getFirstSeparator());
      writer.writeString(this.getSecondSeparator());
      writer.writeString(this.getThirdSeparator());
      writer.writeString(this.getDayOfWeekSeparator());
      // Position and enclosure come after the strings. Inserting a field anywhere earlier would
      // shift every value a reader picks up from that point on.
      writer.writeInt(this.getDayOfWeekPosition().value());
      writer.writeInt(this.getDayOfWeekEnclosure().value());
   }

   /**
    * Writes the plain values, then one formula per property through ReportFormula.writeFormula in
    * the same property order. serializeWith reads this layout back.
    */
   void serialize(ObjectWriter writer) throws ReportException, SerializationException {
      this.writeFormatFields(writer);
      ReportFormula.writeFormula(writer, this.getDateOrderObject());
      ReportFormula.writeFormula(writer, this.getYearTypeObject());
      ReportFormula.writeFormula(writer, this.getMonthTypeObject());
      ReportFormula.writeFormula(writer, this.getDayTypeObject());
      ReportFormula.writeFormula(writer, this.getDayOfWeekTypeObject());
      ReportFormula.writeFormula(writer, this.getWindowsDefaultTypeObject());
      ReportFormula.writeFormula(writer, this.getEraTypeObject());
      ReportFormula.writeFormula(writer, this.getCalendarTypeObject());
      ReportFormula.writeFormula(writer, this.getZeroSeparatorObject());
      ReportFormula.writeFormula(writer, this.getFirstSeparatorObject());
      ReportFormula.writeFormula(writer, this.getSecondSeparatorObject());
      ReportFormula.writeFormula(writer, this.getThirdSeparatorObject());
      ReportFormula.writeFormula(writer, this.getDayOfWeekSeparatorObject());
      ReportFormula.writeFormula(writer, this.getDayOfWeekPositionObject());
      ReportFormula.writeFormula(writer, this.getDayOfWeekEnclosureObject());
   }

   /**
    * Writes the record form. An outer record 243 holds an inner record 242 containing the plain
    * values. Still inside the outer record come the fifteen formulas, written through the
    * definition's FieldManager in the persisted order.
    */
   void writeObjectFields(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException {
      writer.startRecord(243, 1792, 2);
      writer.startRecord(242, 1792, 1);
      this.writeFormatFields(writer);
      // Closes only the inner value record. The formulas that follow belong to the outer record,
      // which is closed at the end.
      writer.endRecord();
      // The definition's field manager is cast to FieldManager here, and formulas go through it
      // rather than through ReportFormula.
      FieldManager fieldManager = (FieldManager)definition.getFieldManager();
      fieldManager.writeFormula(this.getDateOrderObject(), writer);
      fieldManager.writeFormula(this.getYearTypeObject(), writer);
      fieldManager.writeFormula(this.getMonthTypeObject(), writer);
      fieldManager.writeFormula(this.getDayTypeObject(), writer);
      fieldManager.writeFormula(this.getDayOfWeekTypeObject(), writer);
      fieldManager.writeFormula(this.getWindowsDefaultTypeObject(), writer);
      fieldManager.writeFormula(this.getEraTypeObject(), writer);
      fieldManager.writeFormula(this.getCalendarTypeObject(), writer);
      fieldManager.writeFormula(this.getZeroSeparatorObject(), writer);
      fieldManager.writeFormula(this.getFirstSeparatorObject(), writer);
      fieldManager.writeFormula(this.getSecondSeparatorObject(), writer);
      fieldManager.writeFormula(this.getThirdSeparatorObject(), writer);
      fieldManager.writeFormula(this.getDayOfWeekSeparatorObject(), writer);
      fieldManager.writeFormula(this.getDayOfWeekPositionObject(), writer);
      fieldManager.writeFormula(this.getDayOfWeekEnclosureObject(), writer);
      writer.endRecord();
   }

   /**
    * Mirrors writeFormatFields. Each read feeds the setter for the property written at the same
    * position, so the two lists must stay in step.
    */
   private void readFormatFields(RecordReader reader) throws ReportException, SerializationException {
      this.setDateOrder(DateOrder.fromInt(reader.readInt()));
      this.setYearType(YearType.fromInt(reader.readInt()));
      this.setMonthType(MonthType.fromInt(reader.readInt()));
      this.setDayType(DayType.fromInt(reader.readInt()));
      this.setDayOfWeekType(DayOfWeekType.fromInt(reader.readInt()));
      this.setWindowsDefaultType(WindowsDefaultType.fromInt(reader.readInt()));
      this.setEraType(EraType.fromInt(reader.readInt()));
      this.setCalendarType(CalendarType.fromInt(reader.readInt()));
      this.setZeroSeparator(reader.readString());
      this.setFirstSeparator(reader.readString());
      this.setSecondSeparator(reader.readString());
      this.setThirdSeparator(reader.readString());
      this.setDayOfWeekSeparator(reader.readString());
      this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(reader.readInt()));
      this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(reader.readInt()));
   }

   /**
    * Reads what serialize wrote: the plain values, then fifteen formulas in the same order.
    * Formulas read this way are stored as they are and, unlike in readObjectFields, are not tagged
    * with a PropertyId.
    */
   void serializeWith(RecordReader reader, ReadContext context) throws ReportException, SerializationException {
      this.readFormatFields(reader);
      this.setDateOrderObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setYearTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setMonthTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setDayTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setDayOfWeekTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setWindowsDefaultTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setEraTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setCalendarTypeObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setZeroSeparatorObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setFirstSeparatorObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setSecondSeparatorObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setThirdSeparatorObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setDayOfWeekSeparatorObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setDayOfWeekPositionObject((Formula)ReportFormula.readFormula(reader, context, null));
      this.setDayOfWeekEnclosureObject((Formula)ReportFormula.readFormula(reader, context, null));
   }

   /**
    * Reads a record layout that carries only the windows default type. Inside the inner record,
    * the first five ints are read and thrown away and the sixth is kept. Every other property
    * keeps whatever value it already had, such as the constructor defaults.
    */
   void readLegacyFields(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException {
      reader.readRecordHeader(243, 1792, 101);
      reader.readRecordHeader(242, 1792, 101);
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      this.setWindowsDefaultType(WindowsDefaultType.fromInt(reader.readInt()));
      // finishRecord is called once for each header read, inner record first.
      reader.finishRecord();
      reader.finishRecord();
   }

   /**
    * Reads the record form: outer and inner headers, the fifteen plain values in the persisted
    * order, and the end of the inner record. After that, one formula per property comes from the
    * FieldManager.
    */
   void readObjectFields(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException {
      reader.readRecordHeader(243, 1792, 101);
      reader.readRecordHeader(242, 1792, 101);
      this.setDateOrder(DateOrder.fromInt(reader.readInt()));
      this.setYearType(YearType.fromInt(reader.readInt()));
      this.setMonthType(MonthType.fromInt(reader.readInt()));
      this.setDayType(DayType.fromInt(reader.readInt()));
      this.setDayOfWeekType(DayOfWeekType.fromInt(reader.readInt()));
      this.setWindowsDefaultType(WindowsDefaultType.fromInt(reader.readInt()));
      this.setEraType(EraType.fromInt(reader.readInt()));
      this.setCalendarType(CalendarType.fromInt(reader.readInt()));
      this.setZeroSeparator(reader.readString());
      this.setFirstSeparator(reader.readString());
      this.setSecondSeparator(reader.readString());
      this.setThirdSeparator(reader.readString());
      this.setDayOfWeekSeparator(reader.readString());
      this.setDayOfWeekPosition(DayOfWeekPosition.fromInt(reader.readInt()));
      this.setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(reader.readInt()));
      reader.finishRecord();
      FieldManager fieldManager = (FieldManager)definition.getFieldManager();
      // Each formula read is stored in its slot, even when null. A non-null formula is also tagged
      // with the PropertyId of the property it was read for.
      Formula formula = null;
      formula = (Formula)fieldManager.readFormula(reader);
      this.setDateOrderObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.dateOrder);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setYearTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.yearType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setMonthTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.monthType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setDayTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.dayType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setDayOfWeekTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.dayOfWeekType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setWindowsDefaultTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.windowsDefaultType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setEraTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.eraType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setCalendarTypeObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.calendarType);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setZeroSeparatorObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.zeroSeparator);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setFirstSeparatorObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.firstSeparator);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setSecondSeparatorObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.secondSeparator);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setThirdSeparatorObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.thirdSeparator);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setDayOfWeekSeparatorObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.dayOfWeekSeparator);
      }

      formula = (Formula)fieldManager.readFormula(reader);
      this.setDayOfWeekPositionObject(formula);
      if (formula != null) {
         formula.setPropertyId(PropertyId.dayOfWeekPosition);
      }

      // older records end before the day-of-week enclosure formula
      if (reader.getRemainingBytes() > 0) {
         // When no bytes remain, the enclosure formula slot keeps its earlier content rather than
         // being cleared.
         formula = (Formula)fieldManager.readFormula(reader);
         this.setDayOfWeekEnclosureObject(formula);
         if (formula != null) {
            formula.setPropertyId(PropertyId.dayOfWeekEnclosure);
         }
      }

      // Closes the outer record opened by the first readRecordHeader.
      reader.finishRecord();
   }

   /**
    * Two instances are equal when they are of the same class and all fifteen plain values match.
    * Enum values are compared with != and separators with the null-tolerant Objects.equals.
    * Formulas play no part, so two instances that differ only in a formula are equal.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         DateFieldProperties other = (DateFieldProperties)obj;
         return this.getWindowsDefaultType() != other.getWindowsDefaultType() ? false : (this.getDateOrder() != other.getDateOrder() ? false : (this.getYearType() != other.getYearType() ? false : (this.getMonthType() != other.getMonthType() ? false : (this.getDayType() != other.getDayType() ? false : (this.getDayOfWeekType() != other.getDayOfWeekType() ? false : (this.getEraType() != other.getEraType() ? false : (this.getCalendarType() != other.getCalendarType() ? false : (this.getDayOfWeekPosition() != other.getDayOfWeekPosition() ? false : (this.getDayOfWeekEnclosure() != other.getDayOfWeekEnclosure() ? false : (!Objects.equals(this.getZeroSeparator(), other.getZeroSeparator()) ? false : (!Objects.equals(this.getFirstSeparator(), other.getFirstSeparator()) ? false : (!Objects.equals(this.getSecondSeparator(), other.getSecondSeparator()) ? false : (!Objects.equals(this.getThirdSeparator(), other.getThirdSeparator()) ? false : Objects.equals(this.getDayOfWeekSeparator(), other.getDayOfWeekSeparator()))))))))))))));
      } else {
         return false;
      }
   }

   /**
    * Combines the same fifteen values as equals, using seed 17 and multiplier 37 in int arithmetic
    * that wraps on overflow. The running value starts at 17 * 37 = 629; the windows default type's
    * hash is added, the sum is multiplied by 37, the date order's hash is added, and so on.
    * Formulas are left out here too, matching equals.
    */
   public int hashCode() {
      return ((((((((((((((17 * 37 + this.getWindowsDefaultType().hashCode()) * 37 + this.getDateOrder().hashCode()) * 37 + this.getYearType().hashCode()) * 37 + this.getMonthType().hashCode()) * 37 + this.getDayType().hashCode()) * 37 + this.getDayOfWeekType().hashCode()) * 37 + this.getEraType().hashCode()) * 37 + this.getCalendarType().hashCode()) * 37 + this.getDayOfWeekPosition().hashCode()) * 37 + this.getDayOfWeekEnclosure().hashCode()) * 37 + this.getZeroSeparator().hashCode()) * 37 + this.getFirstSeparator().hashCode()) * 37 + this.getSecondSeparator().hashCode()) * 37 + this.getThirdSeparator().hashCode()) * 37 + this.getDayOfWeekSeparator().hashCode();
   }

   /**
    * Lists the fifteen plain values in the same order as equals. Formulas are not shown.
    */
   public String toString() {
      return "DateFieldProperties [windowsDefaultType=" + this.getWindowsDefaultType() + ", " + "dateOrder=" + this.getDateOrder() + ", " + "yearType=" + this.getYearType() + ", " + "monthType=" + this.getMonthType() + ", " + "dayType=" + this.getDayType() + ", " + "dayOfWeekType=" + this.getDayOfWeekType() + ", " + "eraType=" + this.getEraType() + ", " + "calendarType=" + this.getCalendarType() + ", " + "dayOfWeekPosition=" + this.getDayOfWeekPosition() + ", " + "dayOfWeekEnclosure=" + this.getDayOfWeekEnclosure() + ", " + "zeroSeparator=" + this.getZeroSeparator() + ", " + "firstSeparator=" + this.getFirstSeparator() + ", " + "secondSeparator=" + this.getSecondSeparator() + ", " + "thirdSeparator=" + this.getThirdSeparator() + ", " + "dayOfWeekSeparator=" + this.getDayOfWeekSeparator() + "]";
   }

    // The names callers use for the members above.

   /** The separator before the first part of the date. */
   public String getPrefixSeparator() {
      return this.getZeroSeparator();
   }
}
