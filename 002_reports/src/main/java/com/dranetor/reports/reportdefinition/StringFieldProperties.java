/*
 * Text-formatting settings for a string field, kept as ten integer-valued properties under string
 * keys in the inherited property store, plus optional formulas for seven of them. Enum-like values
 * are stored as their int codes and turned back into WordWrapType, TextInterpretationType,
 * LineSpacingType or ReadingOrderType on each get. Two serialization pairs exist. writeTo and
 * readFrom wrap the values in records and handle formulas through the report's FieldManager, while
 * serialize and serializeWith write the same values without framing and handle formulas through
 * ReportFormula. Each pair depends on both sides using the same field order and widths.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.HashSet;
import java.util.Set;

public class StringFieldProperties extends FormatProperties {
   public static final String wordWrapKey = "wordWrap";
   public static final String firstLineIndentKey = "firstLineIndent";
   public static final String leftIndentKey = "leftIndent";
   public static final String rightIndentKey = "rightIndent";
   public static final String lineSpacingKey = "lineSpacing";
   public static final String lineSpacingTypeKey = "lineSpacingType";
   public static final String characterSpacingKey = "characterSpacing";
   public static final String maxNLinesKey = "maxNLines";
   public static final String textInterpretationKey = "textInterpretation";
   public static final String readingOrderKey = "readingOrder";
   /**
    * Holds the ten keys that getPropertyType accepts. It is filled once in the static block and
    * returned by getPropertyNames as the same shared instance.
    */
   public static final Set propertyKeys;
   // Scale of the 16.16 fixed-point values (65536 stands for 1.0)
   public static final int fixedPointScale = 65536;

   /**
    * Scales by fixedPointScale and truncates toward zero through the long cast. So 1.5 gives
    * 98304, -1.5 gives -98304, and 0.00001 gives 0 because 0.65536 is cut off. NaN becomes 0, and
    * values beyond the long range clamp to its limits.
    */
   public static long toFixedPoint(double value) {
      value *= 65536.0D;
      return (long)value;
   }

   /**
    * Inverse of toFixedPoint, with no rounding: 98304 gives 1.5 and 32768 gives 0.5. A round trip
    * can lose the fraction that the truncating cast dropped.
    */
   public static double fromFixedPoint(long value) {
      double result = (double)value;
      return result / 65536.0D;
   }

   /**
    * Same as StringFieldProperties(true), so every property starts with a default.
    */
   public StringFieldProperties() {
      this(true);
   }

   public StringFieldProperties(boolean initDefaults) {
      // When initDefaults is false no key is set here; createEmpty passes its flag straight
      // through to this check.
      if (initDefaults) {
         this.setWordWrap(StringFieldProperties.WordWrapType.on);
         this.setFirstLineIndent(0);
         this.setLeftIndent(0);
         this.setRightIndent(0);
         // 65536 equals fixedPointScale.
         this.setLineSpacing(65536);
         this.setLineSpacingType(LineSpacingType.multiple);
         this.setCharacterSpacing(0);
         this.setMaxNLines(0);
         this.setTextInterpretation(StringFieldProperties.TextInterpretationType.uninterpreted);
         this.setReadingOrder(ReadingOrderType.leftToRightOrder);
      }

   }

   public StringFieldProperties(StringFieldProperties properties) {
      // Sets no defaults of its own, so the result holds only what the inherited copyFrom brings
      // over.
      this.copyFrom(properties);
   }

   /**
    * Returns the one static set shared by all instances.
    */
   final Set getPropertyNames() {
      return propertyKeys;
   }

   public PropertyKind getPropertyType(String key) {
      // Each of the ten keys maps to PropertyKind.integer, including the enum-valued ones, since
      // those are stored as int codes. Anything else gives PropertyKind.invalid, and a null key
      // throws NullPointerException at the first equals.
      return !key.equals("wordWrap") && !key.equals("firstLineIndent") && !key.equals("leftIndent") && !key.equals("rightIndent") && !key.equals("lineSpacing") && !key.equals("lineSpacingType") && !key.equals("characterSpacing") && !key.equals("maxNLines") && !key.equals("textInterpretation") && !key.equals("readingOrder") ? PropertyKind.invalid : PropertyKind.integer;
   }

   public WordWrapType getWordWrap() {
      // The stored int is mapped back through fromInt, so a stored 1 returns the shared
      // WordWrapType.on instance.
      return StringFieldProperties.WordWrapType.fromInt(this.getInt("wordWrap"));
   }

   void setWordWrap(WordWrapType type) {
      this.setIntValue("wordWrap", type.value());
   }

   public int getFirstLineIndent() {
      return this.getInt("firstLineIndent");
   }

   void setFirstLineIndent(int value) {
      this.setIntValue("firstLineIndent", value);
   }

   public int getLeftIndent() {
      return this.getInt("leftIndent");
   }

   void setLeftIndent(int value) {
      this.setIntValue("leftIndent", value);
   }

   public int getRightIndent() {
      return this.getInt("rightIndent");
   }

   void setRightIndent(int value) {
      this.setIntValue("rightIndent", value);
   }

   public int getLineSpacing() {
      return this.getInt("lineSpacing");
   }

   void setLineSpacing(int value) {
      this.setIntValue("lineSpacing", value);
   }

   public LineSpacingType getLineSpacingType() {
      return LineSpacingType.fromInt(this.getInt("lineSpacingType"));
   }

   void setLineSpacingType(LineSpacingType type) {
      this.setIntValue("lineSpacingType", type.value());
   }

   public int getCharacterSpacing() {
      return this.getInt("characterSpacing");
   }

   void setCharacterSpacing(int value) {
      this.setIntValue("characterSpacing", value);
   }

   public int getMaxNLines() {
      return this.getInt("maxNLines");
   }

   void setMaxNLines(int value) {
      this.setIntValue("maxNLines", value);
   }

   public TextInterpretationType getTextInterpretation() {
      return StringFieldProperties.TextInterpretationType.fromInt(this.getInt("textInterpretation"));
   }

   void setTextInterpretation(TextInterpretationType type) {
      this.setIntValue("textInterpretation", type.value());
   }

   public ReadingOrderType getReadingOrder() {
      return ReadingOrderType.fromInt(this.getInt("readingOrder"));
   }

   void setReadingOrder(ReadingOrderType type) {
      this.setIntValue("readingOrder", type.value());
   }

   /**
    * Only seven properties have formula accessors. lineSpacing, lineSpacingType and
    * characterSpacing have none, and no formula is written or read for them.
    */
   public Formula getWordWrapFormula() {
      return this.getFormula("wordWrap");
   }

   void setWordWrapFormula(Formula formula) {
      this.setFormula("wordWrap", formula);
   }

   public Formula getFirstLineIndentFormula() {
      return this.getFormula("firstLineIndent");
   }

   void setFirstLineIndentFormula(Formula formula) {
      this.setFormula("firstLineIndent", formula);
   }

   public Formula getLeftIndentFormula() {
      return this.getFormula("leftIndent");
   }

   void setLeftIndentFormula(Formula formula) {
      this.setFormula("leftIndent", formula);
   }

   public Formula getRightIndentFormula() {
      return this.getFormula("rightIndent");
   }

   void setRightIndentFormula(Formula formula) {
      this.setFormula("rightIndent", formula);
   }

   public Formula getMaxNLinesFormula() {
      return this.getFormula("maxNLines");
   }

   void setMaxNLinesFormula(Formula formula) {
      this.setFormula("maxNLines", formula);
   }

   public Formula getTextInterpretationFormula() {
      return this.getFormula("textInterpretation");
   }

   void setTextInterpretationFormula(Formula formula) {
      this.setFormula("textInterpretation", formula);
   }

   public Formula getReadingOrderFormula() {
      return this.getFormula("readingOrder");
   }

   void setReadingOrderFormula(Formula formula) {
      this.setFormula("readingOrder", formula);
   }

   public StringFieldProperties cloneFrom(CellRange range) throws FieldException {
      // withSubstitutions must return a StringFieldProperties here, otherwise the cast throws
      // ClassCastException.
      return (StringFieldProperties)this.withSubstitutions(range);
   }

   FormatProperties createEmpty(boolean initDefaults) {
      return new StringFieldProperties(initDefaults);
   }

   void assignFrom(FormatProperties properties) {
   }

   void writeTo(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException {
      // An outer record holds an inner record with the plain values, followed by the formulas in
      // the order readFrom expects.
      writer.startRecord(251, 1792, 2);
      writer.startRecord(250, 1792, 1);
      this.writeProperties(writer);
      writer.endRecord();
      FieldManager fieldManager = (FieldManager)definition.getFieldManager();
      // The formula order is word wrap, the three indents, max lines, text interpretation, then
      // reading order; readFrom resolves them in this same sequence.
      fieldManager.writeField(this.getWordWrapFormula(), writer);
      fieldManager.writeField(this.getFirstLineIndentFormula(), writer);
      fieldManager.writeField(this.getLeftIndentFormula(), writer);
      fieldManager.writeField(this.getRightIndentFormula(), writer);
      fieldManager.writeField(this.getMaxNLinesFormula(), writer);
      fieldManager.writeField(this.getTextInterpretationFormula(), writer);
      fieldManager.writeField(this.getReadingOrderFormula(), writer);
      writer.endRecord();
   }

   private void writeProperties(ObjectWriter writer) throws ReportException, SerializationException {
      // The field order and widths here differ from the key order: maxNLines is a short and comes
      // before textInterpretation, lineSpacingType and lineSpacing. readFrom and readProperties
      // read exactly this sequence, so a change here must be made in all three.
      writer.writeByte(this.getWordWrap().value());
      writer.writeInt(this.getFirstLineIndent());
      writer.writeInt(this.getLeftIndent());
      writer.writeInt(this.getRightIndent());
      writer.writeShort(this.getMaxNLines());
      writer.writeByte(this.getTextInterpretation().value());
      writer.writeByte(this.getLineSpacingType().value());
      writer.writeInt(this.getLineSpacing());
      writer.writeInt(this.getCharacterSpacing());
      writer.writeByte(this.getReadingOrder().value());
   }

   void serialize(ObjectWriter writer) throws ReportException, SerializationException {
      // Unframed form of writeTo: the same block of values, then the seven formulas through
      // ReportFormula. serializeWith reads it back in the same order.
      this.writeProperties(writer);
      ReportFormula.writeFormula(writer, this.getWordWrapFormula());
      ReportFormula.writeFormula(writer, this.getFirstLineIndentFormula());
      ReportFormula.writeFormula(writer, this.getLeftIndentFormula());
      ReportFormula.writeFormula(writer, this.getRightIndentFormula());
      ReportFormula.writeFormula(writer, this.getMaxNLinesFormula());
      ReportFormula.writeFormula(writer, this.getTextInterpretationFormula());
      ReportFormula.writeFormula(writer, this.getReadingOrderFormula());
   }

   void readFrom(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException {
      reader.startRecord(251, 1792, 101);
      reader.startRecord(250, 1792, 101);
      // Same value sequence as writeProperties; readProperties repeats it for serializeWith.
      this.setWordWrap(StringFieldProperties.WordWrapType.fromInt(reader.readByte()));
      this.setFirstLineIndent(reader.readInt());
      this.setLeftIndent(reader.readInt());
      this.setRightIndent(reader.readInt());
      this.setMaxNLines(reader.readShort());
      this.setTextInterpretation(StringFieldProperties.TextInterpretationType.fromInt(reader.readByte()));
      this.setLineSpacingType(LineSpacingType.fromInt(reader.readByte()));
      this.setLineSpacing(reader.readInt());
      this.setCharacterSpacing(reader.readInt());
      this.setReadingOrder(ReadingOrderType.fromInt(reader.readByte()));
      reader.endRecord();
      FieldManager fieldManager = (FieldManager)definition.getFieldManager();
      Object formula = null;
      // resolveField reads the next formula entry. A non-null result also gets the matching
      // ChartFormatKeys key. A null result is stored as null, which replaces any earlier formula
      // for that property.
      Formula wordWrapFormula = (Formula)fieldManager.resolveField(reader);
      this.setWordWrapFormula(wordWrapFormula);
      if (wordWrapFormula != null) {
         wordWrapFormula.setFormatKey(ChartFormatKeys.wordWrap);
      }

      Formula firstLineIndentFormula = (Formula)fieldManager.resolveField(reader);
      this.setFirstLineIndentFormula(firstLineIndentFormula);
      if (firstLineIndentFormula != null) {
         firstLineIndentFormula.setFormatKey(ChartFormatKeys.firstLineIndent);
      }

      Formula leftIndentFormula = (Formula)fieldManager.resolveField(reader);
      this.setLeftIndentFormula(leftIndentFormula);
      if (leftIndentFormula != null) {
         leftIndentFormula.setFormatKey(ChartFormatKeys.leftIndent);
      }

      Formula rightIndentFormula = (Formula)fieldManager.resolveField(reader);
      this.setRightIndentFormula(rightIndentFormula);
      if (rightIndentFormula != null) {
         rightIndentFormula.setFormatKey(ChartFormatKeys.rightIndent);
      }

      Formula maxNLinesFormula = (Formula)fieldManager.resolveField(reader);
      this.setMaxNLinesFormula(maxNLinesFormula);
      if (maxNLinesFormula != null) {
         maxNLinesFormula.setFormatKey(ChartFormatKeys.maxNLines);
      }

      Formula textInterpretationFormula = (Formula)fieldManager.resolveField(reader);
      this.setTextInterpretationFormula(textInterpretationFormula);
      if (textInterpretationFormula != null) {
         textInterpretationFormula.setFormatKey(ChartFormatKeys.textInterpretation);
      }

      // Older files end the record before the reading order formula
      if (reader.getRemainingSize() > 0) {
         // When no bytes remain, the reading order formula keeps its previous value instead of
         // being set to null.
         Formula readingOrderFormula = (Formula)fieldManager.resolveField(reader);
         this.setReadingOrderFormula(readingOrderFormula);
         if (readingOrderFormula != null) {
            readingOrderFormula.setFormatKey(ChartFormatKeys.readingOrder);
         }
      }

      // Closes the outer record opened at the start.
      reader.endRecord();
   }

   private void readProperties(RecordReader reader) throws ReportException, SerializationException {
      this.setWordWrap(StringFieldProperties.WordWrapType.fromInt(reader.readByte()));
      this.setFirstLineIndent(reader.readInt());
      this.setLeftIndent(reader.readInt());
      this.setRightIndent(reader.readInt());
      this.setMaxNLines(reader.readShort());
      this.setTextInterpretation(StringFieldProperties.TextInterpretationType.fromInt(reader.readByte()));
      this.setLineSpacingType(LineSpacingType.fromInt(reader.readByte()));
      this.setLineSpacing(reader.readInt());
      this.setCharacterSpacing(reader.readInt());
      this.setReadingOrder(ReadingOrderType.fromInt(reader.readByte()));
   }

   void serializeWith(RecordReader reader, ReadContext context) throws ReportException, SerializationException {
      // Unlike readFrom, this always reads a reading order formula, matching serialize, which
      // always writes seven formulas.
      this.readProperties(reader);
      Object formula = null;
      this.setWordWrapFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setFirstLineIndentFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setLeftIndentFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setRightIndentFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setMaxNLinesFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setTextInterpretationFormula((Formula)ReportFormula.readFormula(reader, context, null));
      this.setReadingOrderFormula((Formula)ReportFormula.readFormula(reader, context, null));
   }

   public boolean equals(Object other) {
      // Only the ten property values take part in equality; formulas do not. Comparing getClass
      // means an instance of a subclass never equals an instance of this class.
      if (other == this) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         StringFieldProperties properties = (StringFieldProperties)other;
         // The == tests on WordWrapType and TextInterpretationType hold for known codes, because
         // fromInt returns the shared constants for them.
         return this.getWordWrap() == properties.getWordWrap() && this.getFirstLineIndent() == properties.getFirstLineIndent() && this.getLeftIndent() == properties.getLeftIndent() && this.getRightIndent() == properties.getRightIndent() && this.getLineSpacing() == properties.getLineSpacing() && this.getLineSpacingType() == properties.getLineSpacingType() && this.getCharacterSpacing() == properties.getCharacterSpacing() && this.getMaxNLines() == properties.getMaxNLines() && this.getTextInterpretation() == properties.getTextInterpretation() && this.getReadingOrder() == properties.getReadingOrder();
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Covers the same ten values as equals, using seed 17 and multiplier 37 and letting int
      // overflow wrap. WordWrapType and TextInterpretationType do not override hashCode, so
      // identity hashes are used, which agrees with the identity comparison in equals.
      int hash = 17;
      hash = 37 * hash + this.getWordWrap().hashCode();
      hash = 37 * hash + this.getFirstLineIndent();
      hash = 37 * hash + this.getLeftIndent();
      hash = 37 * hash + this.getRightIndent();
      hash = 37 * hash + this.getLineSpacing();
      hash = 37 * hash + this.getLineSpacingType().hashCode();
      hash = 37 * hash + this.getCharacterSpacing();
      hash = 37 * hash + this.getMaxNLines();
      hash = 37 * hash + this.getTextInterpretation().hashCode();
      hash = 37 * hash + this.getReadingOrder().hashCode();
      return hash;
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // With default values the text begins "StringFieldProperties [wordWrap=on,
      // firstLineIndent=0, leftIndent=0, rightIndent=0, lineSpacing=65536, ...". The type values
      // print through their own toString.
      buffer.append("StringFieldProperties [").append("wordWrap").append('=').append(this.getWordWrap()).append(", ").append("firstLineIndent").append('=').append(this.getFirstLineIndent()).append(", ").append("leftIndent").append('=').append(this.getLeftIndent()).append(", ").append("rightIndent").append('=').append(this.getRightIndent()).append(", ").append("lineSpacing").append('=').append(this.getLineSpacing()).append(", ").append("lineSpacingType").append('=').append(this.getLineSpacingType()).append(", ").append("characterSpacing").append('=').append(this.getCharacterSpacing()).append(", ").append("maxNLines").append('=').append(this.getMaxNLines()).append(", ").append("textInterpretation").append('=').append(this.getTextInterpretation()).append(", ").append("readingOrder").append('=').append(this.getReadingOrder()).append(']');
      return buffer.toString();
   }

   static {
      // Runs once at class load. The set must list the same ten keys that getPropertyType accepts.
      propertyKeys = new HashSet();
      propertyKeys.add("wordWrap");
      propertyKeys.add("firstLineIndent");
      propertyKeys.add("leftIndent");
      propertyKeys.add("rightIndent");
      propertyKeys.add("lineSpacing");
      propertyKeys.add("lineSpacingType");
      propertyKeys.add("characterSpacing");
      propertyKeys.add("maxNLines");
      propertyKeys.add("textInterpretation");
      propertyKeys.add("readingOrder");
   }

   /**
    * Fixed shared instances stand for the codes 0 and 1. The private constructor means any other
    * instance can only come from the fallback in fromInt.
    */
   public static final class WordWrapType {
      public static final int _off = 0;
      public static final int _on = 1;
      public static final WordWrapType off = new WordWrapType(0);
      public static final WordWrapType on = new WordWrapType(1);
      private final int value;

      private WordWrapType(int value) {
         this.value = value;
      }

      public static WordWrapType fromInt(int value) {
         switch(value) {
         case 0:
            return off;
         case 1:
            return on;
         default:
            // Reports an unknown code through Assert. If that does not stop execution, a fresh
            // instance holding the raw code is returned, and its toString shows "?".
            Assert.isTrue(false);
            return new WordWrapType(value);
         }
      }

      public static boolean isValidValue(int value) {
         // Accepts 0 and 1 only, so a code can be checked with this before calling fromInt.
         return value >= 0 && value <= 1;
      }

      public int value() {
         return this.value;
      }

      public String toString() {
         switch(this.value) {
         case 0:
            return "off";
         case 1:
            return "on";
         default:
            return "?";
         }
      }
   }

   /**
    * Same pattern as WordWrapType, for the codes 0, 1 and 2.
    */
   public static final class TextInterpretationType {
      public static final int _uninterpreted = 0;
      public static final int _rtf = 1;
      public static final int _html = 2;
      public static final TextInterpretationType uninterpreted = new TextInterpretationType(0);
      public static final TextInterpretationType rtf = new TextInterpretationType(1);
      public static final TextInterpretationType html = new TextInterpretationType(2);
      private final int code;

      private TextInterpretationType(int code) {
         this.code = code;
      }

      public static TextInterpretationType fromInt(int value) {
         switch(value) {
         case 0:
            return uninterpreted;
         case 1:
            return rtf;
         case 2:
            return html;
         default:
            // As in WordWrapType.fromInt, an unknown code trips Assert and otherwise yields a
            // fresh instance shown as "?".
            Assert.isTrue(false);
            return new TextInterpretationType(value);
         }
      }

      public static boolean isValidValue(int value) {
         // Accepts 0 to 2 inclusive.
         return value >= 0 && value <= 2;
      }

      public int value() {
         return this.code;
      }

      public String toString() {
         switch(this.code) {
         case 0:
            return "uninterpreted";
         case 1:
            return "rtf";
         case 2:
            return "html";
         default:
            return "?";
         }
      }
   }
}
