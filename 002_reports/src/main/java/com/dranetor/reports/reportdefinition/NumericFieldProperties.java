/*
 * Holds the formatting settings of a numeric report field as named values in the inherited
 * property store. Each value has a typed getter and setter, and fourteen of them also have a pair
 * that attaches a Formula under the same name. Decimal places and rounding type are kept in step
 * through two shared static tables: setRoundingType can raise the place count, and
 * applyDecimalPlaces can lower the rounding type. Values travel in one of two forms: a flat
 * sequence (serialize/serializeWith) or nested records (writeToStream/readFromStream). Both
 * readers consume fields in exactly the order writeProperties emits them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.HashSet;
import java.util.Set;

/**
 * Every property lives in the inherited store under its string name. Enum getters decode the
 * stored int with fromInt and enum setters store value(), so an enum's int code, not its Java
 * identity, is what gets stored and written.
 */
public class NumericFieldProperties extends FormatProperties
{
   /**
    * Keys for the stored properties. The accessors below spell the same strings out as literals,
    * so changing a constant's value alone does not change the key any accessor reads or writes.
    */
   public static final String SUPPRESS_IF_ZERO = "suppressIfZero";
   public static final String NEGATIVE_TYPE = "negativeType";
   public static final String USE_THOUSANDS_SEPARATORS = "useThousandsSeparators";
   public static final String USE_LEADING_ZERO = "useLeadingZero";
   public static final String N_DECIMAL_PLACES = "nDecimalPlaces";
   public static final String ROUNDING_TYPE = "roundingType";
   public static final String CURRENCY_SYMBOL_TYPE = "currencySymbolType";
   public static final String USE_ONE_CURRENCY_SYMBOL_PER_PAGE = "useOneCurrencySymbolPerPage";
   public static final String CURRENCY_POSITION_TYPE = "currencyPositionType";
   public static final String THOUSAND_SYMBOL = "thousandSymbol";
   public static final String DECIMAL_SYMBOL = "decimalSymbol";
   public static final String CURRENCY_SYMBOL = "currencySymbol";
   public static final String ALLOW_FIELD_CLIPPING = "allowFieldClipping";
   public static final String USE_ACCOUNTING_FORMAT = "useAccountingFormat";
   public static final String USE_REVERSE_SIGN = "useReverseSign";
   public static final String ZERO_VALUE = "zeroValue";
   public static final String PREFIX = "prefix";
   public static final String SUFFIX = "suffix";
   public static final String SUPPRESS_IF_NO_HORIZONTAL_PAGES = "suppressIfNoHorizontalPages";
   /**
    * Sentinel kept in zeroValue when no custom text is set; the defaulting constructor stores it
    * and hasCustomZeroValue tests against the same string.
    */
   public static final String DEFAULT_FORMAT = "<Default Format>";
   /**
    * Raw set of the nineteen property names, filled once in the static block and handed out by
    * getPropertyNames as the same shared instance.
    */
   public static final Set PROPERTY_NAMES;
   // Decimal places implied by each rounding type, indexed by RoundingType value.
   private static int[] decimalPlacesByRoundingType;
   // Rounding type for each number of decimal places (0 to 10).
   private static RoundingType[] roundingTypeByDecimalPlaces;
   
   /**
    * Builds a fully defaulted instance by delegating with setDefaults true.
    */
   public NumericFieldProperties() {
      this(true);
   }
   
   /**
    * With setDefaults false no setter runs, so every property stays unset until copyFrom or a
    * reader fills it; createEmpty passes the flag straight through.
    */
   public NumericFieldProperties(final boolean setDefaults) {
      super();
      if (setDefaults) {
         this.setSuppressIfZero(false);
         this.setNegativeType(NegativeType.leadingMinus);
         this.setUseThousandsSeparators(true);
         this.setUseLeadingZero(true);
         // Defaults are two places plus the rounding type set on the next line. resetRoundingType
         // is used there instead of setRoundingType so the rounding table cannot adjust the place
         // count stored here.
         this.setNDecimalPlaces(2);
         this.resetRoundingType(RoundingType.toHundredth);
         this.setCurrencySymbolType(CurrencySymbol.none);
         this.setUseOneCurrencySymbolPerPage(false);
         this.setCurrencyPositionType(CurrencyPosition.leadingCurrencyOutsideNegative);
         this.setThousandSymbol(",");
         this.setDecimalSymbol(".");
         this.setCurrencySymbol("$");
         this.setAllowFieldClipping(true);
         this.setUseAccountingFormat(false);
         this.setUseReverseSign(false);
         // zeroValue starts as the DEFAULT_FORMAT sentinel, so hasCustomZeroValue is false for a
         // freshly defaulted instance.
         this.setZeroValue("<Default Format>");
         this.setPrefix("");
         this.setSuffix("");
         this.setSuppressIfNoHorizontalPages(false);
      }
   }
   
   /**
    * Copies another instance, then overrides its rounding type, place count and both separator
    * symbols.
    */
   public NumericFieldProperties(final NumericFieldProperties numericFieldProperties, final String thousandSymbol, final String decimalSymbol, final int nDecimalPlaces, final RoundingType roundingType) {
      super();
      this.copyFrom(numericFieldProperties);
      // Rounding is set before places. setRoundingType may raise nDecimalPlaces to the type's
      // table entry; applyDecimalPlaces then stores the requested count and lowers the type if it
      // allows more places. Example: a type whose entry is 2 and a request for 1 place end with 1
      // place and roundingTypeByDecimalPlaces[1], toTenth.
      this.setRoundingType(roundingType);
      this.applyDecimalPlaces(nDecimalPlaces);
      this.setThousandSymbol(thousandSymbol);
      this.setDecimalSymbol(decimalSymbol);
   }
   
   /**
    * Copy constructor: starts empty through super() and relies on copyFrom for every value.
    */
   public NumericFieldProperties(final NumericFieldProperties numericFieldProperties) {
      super();
      this.copyFrom(numericFieldProperties);
   }
   
   /**
    * Returns the static set itself rather than a copy, so anything added through it is seen by
    * every instance.
    */
   final Set getPropertyNames() {
      return NumericFieldProperties.PROPERTY_NAMES;
   }
   
   /**
    * Classifies a name by stored kind: the six text values are STRING, the four enum codes and the
    * place count INTEGER, the eight flags BOOLEAN, and any other name OTHER. Matching uses
    * case-sensitive equals, and a null name throws NullPointerException.
    */
   @Override
   public PropertyKind getPropertyType(final String name) {
      if (name.equals("thousandSymbol") || name.equals("decimalSymbol") || name.equals("currencySymbol") || name.equals("prefix") || name.equals("suffix") || name.equals("zeroValue")) {
         return PropertyKind.STRING;
      }
      if (name.equals("negativeType") || name.equals("roundingType") || name.equals("currencySymbolType") || name.equals("currencyPositionType") || name.equals("nDecimalPlaces")) {
         return PropertyKind.INTEGER;
      }
      if (name.equals("suppressIfZero") || name.equals("useThousandsSeparators") || name.equals("useLeadingZero") || name.equals("useOneCurrencySymbolPerPage") || name.equals("allowFieldClipping") || name.equals("useAccountingFormat") || name.equals("useReverseSign") || name.equals("suppressIfNoHorizontalPages")) {
         return PropertyKind.BOOLEAN;
      }
      return PropertyKind.OTHER;
   }
   
   public boolean getSuppressIfZero() {
      return this.getBoolean("suppressIfZero");
   }
   
   /**
    * Setters are package-private, so code outside this package can read these values but not
    * change them.
    */
   void setSuppressIfZero(final boolean value) {
      this.setBoolean("suppressIfZero", value);
   }
   
   /**
    * Decodes the stored int with NegativeType.fromInt; the stored value is whatever value()
    * produced on set or a reader supplied.
    */
   public NegativeType getNegativeType() {
      return NegativeType.fromInt(this.getInt("negativeType"));
   }
   
   void setNegativeType(final NegativeType negativeType) {
      this.setIntValue("negativeType", negativeType.value());
   }
   
   public boolean getUseThousandsSeparators() {
      return this.getBoolean("useThousandsSeparators");
   }
   
   void setUseThousandsSeparators(final boolean value) {
      this.setBoolean("useThousandsSeparators", value);
   }
   
   public boolean getUseLeadingZero() {
      return this.getBoolean("useLeadingZero");
   }
   
   void setUseLeadingZero(final boolean value) {
      this.setBoolean("useLeadingZero", value);
   }
   
   /**
    * Values stored through setNDecimalPlaces lie within 0 to 10.
    */
   public int getNDecimalPlaces() {
      return this.getInt("nDecimalPlaces");
   }
   
   /**
    * Clamps to 0..10 before storing: 12 is stored as 10 and -3 as 0. The upper bound matches the
    * last index of roundingTypeByDecimalPlaces. It leaves the rounding type alone, so callers that
    * need the two in step use applyDecimalPlaces.
    */
   private void setNDecimalPlaces(int places) {
      if (places > 10) {
         places = 10;
      }
      else if (places < 0) {
         places = 0;
      }
      this.setIntValue("nDecimalPlaces", places);
   }
   
   /**
    * Stores the clamped place count. If the current rounding type's table entry is larger than
    * that count, it replaces the type with the one for exactly that many places. Because the
    * replacement goes through setRoundingType, the count can be raised again if the new type's
    * entry exceeds it.
    */
   void applyDecimalPlaces(final int nDecimalPlaces) {
      this.setNDecimalPlaces(nDecimalPlaces);
      // The check reads back the stored, clamped count rather than the argument, so an argument of
      // 15 is compared as 10.
      if (this.getMaxDecimalPlaces() > this.getNDecimalPlaces()) {
         this.setRoundingTypeByPlaces(this.getNDecimalPlaces());
      }
   }
   
   /**
    * Decodes the stored code; getMaxDecimalPlaces uses value() of this result as its table index.
    */
   public RoundingType getRoundingType() {
      return RoundingType.fromInt(this.getInt("roundingType"));
   }
   
   /**
    * Stores a rounding type without touching decimal places. Each call replaces the roundingType
    * entry with a fresh RoundingFormulaField. So any formula attached before the call is read
    * first and set on the new entry afterwards; when there was none, nothing is restored.
    */
   private void resetRoundingType(final RoundingType roundingType) {
      final Formula roundingTypeFormula = this.getRoundingTypeFormula();
      this.putProperty(new RoundingFormulaField("roundingType", 11));
      this.setIntValue("roundingType", roundingType.value());
      if (roundingTypeFormula != null) {
         this.setRoundingTypeFormula(roundingTypeFormula);
      }
   }
   
   /**
    * Stores the type, then raises nDecimalPlaces to the type's table entry if that entry is
    * larger; it never lowers the count. Example: with 1 place stored and a type whose entry is 2,
    * the count becomes 2; with 4 places stored it stays 4.
    */
   void setRoundingType(final RoundingType roundingTypeByPlaces) {
      this.resetRoundingType(roundingTypeByPlaces);
      final int maxDecimalPlaces = this.getMaxDecimalPlaces();
      if (maxDecimalPlaces > this.getNDecimalPlaces()) {
         this.setNDecimalPlaces(maxDecimalPlaces);
      }
   }
   
   public CurrencySymbol getCurrencySymbolType() {
      return CurrencySymbol.fromInt(this.getInt("currencySymbolType"));
   }
   
   /**
    * Stores the enum's int code, which getCurrencySymbolType turns back with fromInt.
    */
   void setCurrencySymbolType(final CurrencySymbol currencySymbol) {
      this.setIntValue("currencySymbolType", currencySymbol.value());
   }
   
   public boolean getUseOneCurrencySymbolPerPage() {
      return this.getBoolean("useOneCurrencySymbolPerPage");
   }
   
   void setUseOneCurrencySymbolPerPage(final boolean value) {
      this.setBoolean("useOneCurrencySymbolPerPage", value);
   }
   
   public CurrencyPosition getCurrencyPositionType() {
      return CurrencyPosition.fromInt(this.getInt("currencyPositionType"));
   }
   
   void setCurrencyPositionType(final CurrencyPosition currencyPosition) {
      this.setIntValue("currencyPositionType", currencyPosition.value());
   }
   
   /**
    * Strings are returned as stored; a defaulted instance holds "," here, "." for the decimal
    * symbol, "$" for the currency symbol and empty prefix and suffix.
    */
   public String getThousandSymbol() {
      return this.getString("thousandSymbol");
   }
   
   void setThousandSymbol(final String value) {
      this.setString("thousandSymbol", value);
   }
   
   public String getDecimalSymbol() {
      return this.getString("decimalSymbol");
   }
   
   void setDecimalSymbol(final String value) {
      this.setString("decimalSymbol", value);
   }
   
   public String getCurrencySymbol() {
      return this.getString("currencySymbol");
   }
   
   void setCurrencySymbol(final String value) {
      this.setString("currencySymbol", value);
   }
   
   public boolean getAllowFieldClipping() {
      return this.getBoolean("allowFieldClipping");
   }
   
   void setAllowFieldClipping(final boolean value) {
      this.setBoolean("allowFieldClipping", value);
   }
   
   public boolean getUseAccountingFormat() {
      return this.getBoolean("useAccountingFormat");
   }
   
   void setUseAccountingFormat(final boolean value) {
      this.setBoolean("useAccountingFormat", value);
   }
   
   public boolean getUseReverseSign() {
      return this.getBoolean("useReverseSign");
   }
   
   void setUseReverseSign(final boolean value) {
      this.setBoolean("useReverseSign", value);
   }
   
   /**
    * True when zeroValue differs from the DEFAULT_FORMAT sentinel string; the comparison is exact
    * and case-sensitive.
    */
   public boolean hasCustomZeroValue() {
      return !this.getZeroValue().equals("<Default Format>");
   }
   
   public String getZeroValue() {
      return this.getString("zeroValue");
   }
   
   void setZeroValue(final String value) {
      this.setString("zeroValue", value);
   }
   
   public String getPrefix() {
      return this.getString("prefix");
   }
   
   void setPrefix(final String value) {
      this.setString("prefix", value);
   }
   
   public String getSuffix() {
      return this.getString("suffix");
   }
   
   void setSuffix(final String value) {
      this.setString("suffix", value);
   }
   
   public boolean getSuppressIfNoHorizontalPages() {
      return this.getBoolean("suppressIfNoHorizontalPages");
   }
   
   void setSuppressIfNoHorizontalPages(final boolean value) {
      this.setBoolean("suppressIfNoHorizontalPages", value);
   }
   
   /**
    * Formula accessors use the property name as key. Fourteen properties have them;
    * useAccountingFormat, zeroValue, prefix, suffix and suppressIfNoHorizontalPages have none
    * here, and no serializer writes formulas for them.
    */
   public Formula getSuppressIfZeroFormula() {
      return this.getFormula("suppressIfZero");
   }
   
   void setSuppressIfZeroFormula(final Formula formula) {
      this.setFormula("suppressIfZero", formula);
   }
   
   public Formula getNegativeTypeFormula() {
      return this.getFormula("negativeType");
   }
   
   void setNegativeTypeFormula(final Formula formula) {
      this.setFormula("negativeType", formula);
   }
   
   public Formula getUseThousandsSeparatorsFormula() {
      return this.getFormula("useThousandsSeparators");
   }
   
   void setUseThousandsSeparatorsFormula(final Formula formula) {
      this.setFormula("useThousandsSeparators", formula);
   }
   
   public Formula getUseLeadingZeroFormula() {
      return this.getFormula("useLeadingZero");
   }
   
   void setUseLeadingZeroFormula(final Formula formula) {
      this.setFormula("useLeadingZero", formula);
   }
   
   public Formula getNDecimalPlacesFormula() {
      return this.getFormula("nDecimalPlaces");
   }
   
   void setNDecimalPlacesFormula(final Formula formula) {
      this.setFormula("nDecimalPlaces", formula);
   }
   
   /**
    * resetRoundingType reads this formula and sets it again after replacing the entry, so a
    * formula set here survives later setRoundingType calls.
    */
   public Formula getRoundingTypeFormula() {
      return this.getFormula("roundingType");
   }
   
   void setRoundingTypeFormula(final Formula formula) {
      this.setFormula("roundingType", formula);
   }
   
   public Formula getCurrencySymbolTypeFormula() {
      return this.getFormula("currencySymbolType");
   }
   
   void setCurrencySymbolTypeFormula(final Formula formula) {
      this.setFormula("currencySymbolType", formula);
   }
   
   public Formula getUseOneCurrencySymbolPerPageFormula() {
      return this.getFormula("useOneCurrencySymbolPerPage");
   }
   
   void setUseOneCurrencySymbolPerPageFormula(final Formula formula) {
      this.setFormula("useOneCurrencySymbolPerPage", formula);
   }
   
   public Formula getCurrencyPositionTypeFormula() {
      return this.getFormula("currencyPositionType");
   }
   
   void setCurrencyPositionTypeFormula(final Formula formula) {
      this.setFormula("currencyPositionType", formula);
   }
   
   public Formula getThousandSymbolFormula() {
      return this.getFormula("thousandSymbol");
   }
   
   void setThousandSymbolFormula(final Formula formula) {
      this.setFormula("thousandSymbol", formula);
   }
   
   public Formula getDecimalSymbolFormula() {
      return this.getFormula("decimalSymbol");
   }
   
   void setDecimalSymbolFormula(final Formula formula) {
      this.setFormula("decimalSymbol", formula);
   }
   
   public Formula getCurrencySymbolFormula() {
      return this.getFormula("currencySymbol");
   }
   
   void setCurrencySymbolFormula(final Formula formula) {
      this.setFormula("currencySymbol", formula);
   }
   
   public Formula getAllowFieldClippingFormula() {
      return this.getFormula("allowFieldClipping");
   }
   
   void setAllowFieldClippingFormula(final Formula formula) {
      this.setFormula("allowFieldClipping", formula);
   }
   
   public Formula getUseReverseSignFormula() {
      return this.getFormula("useReverseSign");
   }
   
   void setUseReverseSignFormula(final Formula formula) {
      this.setFormula("useReverseSign", formula);
   }
   
   /**
    * Casts the result of the inherited withSubstitutions for the given range to this type; a
    * FieldException from it propagates to the caller.
    */
   public NumericFieldProperties readFrom(final CellRange cellRange) throws FieldException {
      return (NumericFieldProperties)this.withSubstitutions(cellRange);
   }
   
   /**
    * Lets inherited code create a blank or defaulted instance of this concrete type, passing
    * setDefaults to the matching constructor.
    */
   @Override
   FormatProperties createEmpty(final boolean setDefaults) {
      return new NumericFieldProperties(setDefaults);
   }
   
   @Override
   void assignFrom(final FormatProperties formatProperties) {
   }
   
   /**
    * Indexes decimalPlacesByRoundingType with the current type's code. The table holds 10 at codes
    * 0 and 1, then falls by one per code to 0 at code 11, and holds 0 through code 17. Any code
    * outside 0..17 throws ArrayIndexOutOfBoundsException.
    */
   public int getMaxDecimalPlaces() {
      return NumericFieldProperties.decimalPlacesByRoundingType[this.getRoundingType().value()];
   }
   
   /**
    * Clamps like setNDecimalPlaces so the index stays within the eleven-entry table, then applies
    * the type through setRoundingType, which may raise the place count. Example: 3 selects
    * toThousandth; 14 is clamped to 10 and selects toTenBillionth.
    */
   void setRoundingTypeByPlaces(int places) {
      if (places > 10) {
         places = 10;
      }
      else if (places < 0) {
         places = 0;
      }
      this.setRoundingType(NumericFieldProperties.roundingTypeByDecimalPlaces[places]);
   }
   
   /**
    * Emits the nineteen plain values in a fixed order shared by both writers. serializeWith and
    * readFromStream read them back in this same order, so inserting or moving a write needs the
    * same change in both readers.
    */
   private void writeProperties(final ObjectWriter reportWriter) throws ReportException, SerializationException {
      reportWriter.writeBoolean(this.getSuppressIfZero());
      reportWriter.writeEnumValue(this.getNegativeType().value());
      reportWriter.writeBoolean(this.getUseThousandsSeparators());
      reportWriter.writeBoolean(this.getUseLeadingZero());
      // The place count goes out as a plain int while enum codes use writeEnumValue; the readers
      // pair these with readInt and readEnumValue.
      reportWriter.writeInt(this.getNDecimalPlaces());
      reportWriter.writeEnumValue(this.getRoundingType().value());
      reportWriter.writeEnumValue(this.getCurrencySymbolType().value());
      reportWriter.writeBoolean(this.getUseOneCurrencySymbolPerPage());
      reportWriter.writeEnumValue(this.getCurrencyPositionType().value());
      reportWriter.writeString(this.getThousandSymbol());
      reportWriter.writeString(this.getDecimalSymbol());
      reportWriter.writeString(this.getCurrencySymbol());
      reportWriter.writeBoolean(this.getAllowFieldClipping());
      reportWriter.writeBoolean(this.getUseAccountingFormat());
      reportWriter.writeBoolean(this.getUseReverseSign());
      reportWriter.writeString(this.getZeroValue());
      reportWriter.writeBoolean(this.getSuppressIfNoHorizontalPages());
      reportWriter.writeString(this.getPrefix());
      reportWriter.writeString(this.getSuffix());
   }
   
   /**
    * Flat form: the plain values, then the fourteen formulas through ReportFormula.writeFormula in
    * the order serializeWith reads them.
    */
   void serialize(final ObjectWriter reportWriter) throws ReportException, SerializationException {
      this.writeProperties(reportWriter);
      ReportFormula.writeFormula(reportWriter, this.getSuppressIfZeroFormula());
      ReportFormula.writeFormula(reportWriter, this.getNegativeTypeFormula());
      ReportFormula.writeFormula(reportWriter, this.getUseThousandsSeparatorsFormula());
      ReportFormula.writeFormula(reportWriter, this.getUseLeadingZeroFormula());
      ReportFormula.writeFormula(reportWriter, this.getNDecimalPlacesFormula());
      ReportFormula.writeFormula(reportWriter, this.getRoundingTypeFormula());
      ReportFormula.writeFormula(reportWriter, this.getCurrencySymbolTypeFormula());
      ReportFormula.writeFormula(reportWriter, this.getUseOneCurrencySymbolPerPageFormula());
      ReportFormula.writeFormula(reportWriter, this.getCurrencyPositionTypeFormula());
      ReportFormula.writeFormula(reportWriter, this.getThousandSymbolFormula());
      ReportFormula.writeFormula(reportWriter, this.getDecimalSymbolFormula());
      ReportFormula.writeFormula(reportWriter, this.getCurrencySymbolFormula());
      ReportFormula.writeFormula(reportWriter, this.getAllowFieldClippingFormula());
      ReportFormula.writeFormula(reportWriter, this.getUseReverseSignFormula());
   }
   
   /**
    * Record form: an outer record holds an inner record with the plain values, then the fourteen
    * formulas written by the report's object factory once the inner record is closed.
    * readFromStream opens the same two record types with the same nesting.
    */
   void writeToStream(final ObjectWriter objectWriter, final ReportDefinition reportModel) throws ReportException, SerializationException {
      objectWriter.startRecord(249, 1792, 2);
      objectWriter.startRecord(248, 1792, 1);
      this.writeProperties(objectWriter);
      objectWriter.endRecord();
      // The cast requires the definition's object factory to be a ReportObjectFactory; any other
      // type throws ClassCastException.
      final ReportObjectFactory reportObjectFactory = (ReportObjectFactory)reportModel.getObjectFactory();
      reportObjectFactory.writeFormula(this.getSuppressIfZeroFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getNegativeTypeFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getUseThousandsSeparatorsFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getUseLeadingZeroFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getNDecimalPlacesFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getRoundingTypeFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getCurrencySymbolTypeFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getUseOneCurrencySymbolPerPageFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getCurrencyPositionTypeFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getThousandSymbolFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getDecimalSymbolFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getCurrencySymbolFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getAllowFieldClippingFormula(), objectWriter);
      reportObjectFactory.writeFormula(this.getUseReverseSignFormula(), objectWriter);
      objectWriter.endRecord();
   }
   
   /**
    * Reads the flat form written by serialize. All nineteen plain values are read unconditionally,
    * with no remainingBytes check as in readFromStream.
    */
   @Override
   void serializeWith(final RecordReader reportReader, final ReadContext readContext) throws ReportException, SerializationException {
      this.setSuppressIfZero(reportReader.readBoolean());
      this.setNegativeType(NegativeType.fromInt(reportReader.readEnumValue()));
      this.setUseThousandsSeparators(reportReader.readBoolean());
      this.setUseLeadingZero(reportReader.readBoolean());
      // Places and rounding type are stored raw here: setNDecimalPlaces only clamps, and
      // resetRoundingType leaves places alone. Neither value is adjusted by the other until every
      // plain field has been read.
      final int decimalPlaces = reportReader.readInt();
      this.setNDecimalPlaces(decimalPlaces);
      final RoundingType roundingType = RoundingType.fromInt(reportReader.readEnumValue());
      this.resetRoundingType(roundingType);
      this.setCurrencySymbolType(CurrencySymbol.fromInt(reportReader.readEnumValue()));
      this.setUseOneCurrencySymbolPerPage(reportReader.readBoolean());
      this.setCurrencyPositionType(CurrencyPosition.fromInt(reportReader.readEnumValue()));
      this.setThousandSymbol(reportReader.readString());
      this.setDecimalSymbol(reportReader.readString());
      this.setCurrencySymbol(reportReader.readString());
      this.setAllowFieldClipping(reportReader.readBoolean());
      this.setUseAccountingFormat(reportReader.readBoolean());
      this.setUseReverseSign(reportReader.readBoolean());
      this.setZeroValue(reportReader.readString());
      this.setSuppressIfNoHorizontalPages(reportReader.readBoolean());
      this.setPrefix(reportReader.readString());
      this.setSuffix(reportReader.readString());
      // Reconciles the two after all reads. setRoundingType may raise places to the type's entry,
      // then applyDecimalPlaces restores the read count and lowers the type if needed. Example: 1
      // place and a type whose entry is 2 become 2 places, then 1 place with
      // roundingTypeByDecimalPlaces[1].
      this.setRoundingType(roundingType);
      this.applyDecimalPlaces(decimalPlaces);
      // Formulas follow in the order serialize writes them; unlike readFromStream, no format key
      // is set on them here.
      this.setSuppressIfZeroFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setNegativeTypeFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setUseThousandsSeparatorsFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setUseLeadingZeroFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setNDecimalPlacesFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setRoundingTypeFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setCurrencySymbolTypeFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setUseOneCurrencySymbolPerPageFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setCurrencyPositionTypeFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setThousandSymbolFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setDecimalSymbolFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setCurrencySymbolFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setAllowFieldClippingFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
      this.setUseReverseSignFormula((Formula)ReportFormula.readFormula(reportReader, readContext, null));
   }
   
   /**
    * Reads the record form: the outer record is opened first, the plain values come from the inner
    * record, and the formulas come from the outer record after the inner one is closed.
    */
   void readFromStream(final RecordReader recordReader, final ReportDefinition reportModel) throws ReportException, SerializationException {
      recordReader.openRecord(249, 1792, 101);
      recordReader.openRecord(248, 1792, 101);
      this.setSuppressIfZero(recordReader.readBoolean());
      this.setNegativeType(NegativeType.fromInt(recordReader.readEnumValue()));
      this.setUseThousandsSeparators(recordReader.readBoolean());
      this.setUseLeadingZero(recordReader.readBoolean());
      // As in serializeWith, places and rounding type are stored raw now and reconciled only after
      // the optional groups below.
      final int decimalPlaces = recordReader.readInt();
      this.setNDecimalPlaces(decimalPlaces);
      final RoundingType roundingType = RoundingType.fromInt(recordReader.readEnumValue());
      this.resetRoundingType(roundingType);
      this.setCurrencySymbolType(CurrencySymbol.fromInt(recordReader.readEnumValue()));
      this.setUseOneCurrencySymbolPerPage(recordReader.readBoolean());
      this.setCurrencyPositionType(CurrencyPosition.fromInt(recordReader.readEnumValue()));
      this.setThousandSymbol(recordReader.readString());
      this.setDecimalSymbol(recordReader.readString());
      this.setCurrencySymbol(recordReader.readString());
      this.setAllowFieldClipping(recordReader.readBoolean());
      // the remaining fields are only present when the record holds more data
      if (recordReader.remainingBytes() > 0) {
         this.setUseAccountingFormat(recordReader.readBoolean());
         this.setUseReverseSign(recordReader.readBoolean());
         this.setZeroValue(recordReader.readString());
      }
      // Checked separately, so a record may hold the first optional group without this one. A
      // group that is absent leaves the values the instance had before the read: the defaults if
      // it was built with setDefaults true.
      if (recordReader.remainingBytes() > 0) {
         this.setSuppressIfNoHorizontalPages(recordReader.readBoolean());
         this.setPrefix(recordReader.readString());
         this.setSuffix(recordReader.readString());
      }
      // Same reconciliation as in serializeWith, run after both optional groups so it sees the
      // final stored values.
      this.setRoundingType(roundingType);
      this.applyDecimalPlaces(decimalPlaces);
      // Closes the inner record; the formulas that follow are read from the outer record.
      recordReader.closeRecord();
      final ReportObjectFactory reportObjectFactory = (ReportObjectFactory)reportModel.getObjectFactory();
      // Each formula is read, stored, and when present tagged with the matching ChartFormatKeys
      // constant; a null result is stored as is and gets no key.
      final Formula suppressIfZeroFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setSuppressIfZeroFormula(suppressIfZeroFormula);
      if (suppressIfZeroFormula != null) {
         suppressIfZeroFormula.setFormatKey(ChartFormatKeys.SUPPRESS_IF_ZERO);
      }
      final Formula negativeTypeFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setNegativeTypeFormula(negativeTypeFormula);
      if (negativeTypeFormula != null) {
         negativeTypeFormula.setFormatKey(ChartFormatKeys.NEGATIVE_TYPE);
      }
      final Formula useThousandsSeparatorsFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setUseThousandsSeparatorsFormula(useThousandsSeparatorsFormula);
      if (useThousandsSeparatorsFormula != null) {
         useThousandsSeparatorsFormula.setFormatKey(ChartFormatKeys.USE_THOUSANDS_SEPARATORS);
      }
      final Formula useLeadingZeroFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setUseLeadingZeroFormula(useLeadingZeroFormula);
      if (useLeadingZeroFormula != null) {
         useLeadingZeroFormula.setFormatKey(ChartFormatKeys.USE_LEADING_ZERO);
      }
      final Formula nDecimalPlacesFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setNDecimalPlacesFormula(nDecimalPlacesFormula);
      if (nDecimalPlacesFormula != null) {
         nDecimalPlacesFormula.setFormatKey(ChartFormatKeys.N_DECIMAL_PLACES);
      }
      final Formula roundingTypeFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setRoundingTypeFormula(roundingTypeFormula);
      if (roundingTypeFormula != null) {
         roundingTypeFormula.setFormatKey(ChartFormatKeys.ROUNDING_TYPE);
      }
      final Formula currencySymbolTypeFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setCurrencySymbolTypeFormula(currencySymbolTypeFormula);
      if (currencySymbolTypeFormula != null) {
         currencySymbolTypeFormula.setFormatKey(ChartFormatKeys.CURRENCY_SYMBOL_TYPE);
      }
      final Formula useOneCurrencySymbolPerPageFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setUseOneCurrencySymbolPerPageFormula(useOneCurrencySymbolPerPageFormula);
      if (useOneCurrencySymbolPerPageFormula != null) {
         useOneCurrencySymbolPerPageFormula.setFormatKey(ChartFormatKeys.USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
      }
      final Formula currencyPositionTypeFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setCurrencyPositionTypeFormula(currencyPositionTypeFormula);
      if (currencyPositionTypeFormula != null) {
         currencyPositionTypeFormula.setFormatKey(ChartFormatKeys.CURRENCY_POSITION_TYPE);
      }
      final Formula thousandSymbolFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setThousandSymbolFormula(thousandSymbolFormula);
      if (thousandSymbolFormula != null) {
         thousandSymbolFormula.setFormatKey(ChartFormatKeys.THOUSAND_SYMBOL);
      }
      final Formula decimalSymbolFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setDecimalSymbolFormula(decimalSymbolFormula);
      if (decimalSymbolFormula != null) {
         decimalSymbolFormula.setFormatKey(ChartFormatKeys.DECIMAL_SYMBOL);
      }
      final Formula currencySymbolFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setCurrencySymbolFormula(currencySymbolFormula);
      if (currencySymbolFormula != null) {
         currencySymbolFormula.setFormatKey(ChartFormatKeys.CURRENCY_SYMBOL);
      }
      final Formula allowFieldClippingFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setAllowFieldClippingFormula(allowFieldClippingFormula);
      if (allowFieldClippingFormula != null) {
         allowFieldClippingFormula.setFormatKey(ChartFormatKeys.ALLOW_FIELD_CLIPPING);
      }
      final Formula useReverseSignFormula = (Formula)reportObjectFactory.readFormula(recordReader);
      this.setUseReverseSignFormula(useReverseSignFormula);
      if (useReverseSignFormula != null) {
         useReverseSignFormula.setFormatKey(ChartFormatKeys.USE_REVERSE_SIGN);
      }
      // Closes the outer record after the fourteenth formula.
      recordReader.closeRecord();
   }
   
   /**
    * Requires the exact same runtime class and compares the nineteen plain values; formulas are
    * not compared, so instances differing only in formulas are equal. Strings are compared with
    * equals, so a null string property on this instance throws NullPointerException.
    */
   @Override
   public boolean equals(final Object o) {
      if (o == this) {
         return true;
      }
      if (o == null || this.getClass() != o.getClass()) {
         return false;
      }
      final NumericFieldProperties numericFieldProperties = (NumericFieldProperties)o;
      return this.getSuppressIfZero() == numericFieldProperties.getSuppressIfZero() && this.getNegativeType() == numericFieldProperties.getNegativeType() && this.getUseThousandsSeparators() == numericFieldProperties.getUseThousandsSeparators() && this.getUseLeadingZero() == numericFieldProperties.getUseLeadingZero() && this.getNDecimalPlaces() == numericFieldProperties.getNDecimalPlaces() && this.getRoundingType() == numericFieldProperties.getRoundingType() && this.getCurrencySymbolType() == numericFieldProperties.getCurrencySymbolType() && this.getUseOneCurrencySymbolPerPage() == numericFieldProperties.getUseOneCurrencySymbolPerPage() && this.getCurrencyPositionType() == numericFieldProperties.getCurrencyPositionType() && this.getThousandSymbol().equals(numericFieldProperties.getThousandSymbol()) && this.getDecimalSymbol().equals(numericFieldProperties.getDecimalSymbol()) && this.getCurrencySymbol().equals(numericFieldProperties.getCurrencySymbol()) && this.getAllowFieldClipping() == numericFieldProperties.getAllowFieldClipping() && this.getUseAccountingFormat() == numericFieldProperties.getUseAccountingFormat() && this.getUseReverseSign() == numericFieldProperties.getUseReverseSign() && this.getZeroValue().equals(numericFieldProperties.getZeroValue()) && this.getPrefix().equals(numericFieldProperties.getPrefix()) && this.getSuffix().equals(numericFieldProperties.getSuffix()) && this.getSuppressIfNoHorizontalPages() == numericFieldProperties.getSuppressIfNoHorizontalPages();
   }
   
   /**
    * Combines the same nineteen values as equals with the 17/37 scheme, so equal instances hash
    * alike. Flags add 0 for true and 1 for false, and formulas are left out as in equals.
    */
   @Override
   public int hashCode() {
      int hash = 17;
      hash = 37 * hash + (this.getSuppressIfZero() ? 0 : 1);
      hash = 37 * hash + this.getNegativeType().hashCode();
      hash = 37 * hash + (this.getUseThousandsSeparators() ? 0 : 1);
      hash = 37 * hash + (this.getUseLeadingZero() ? 0 : 1);
      hash = 37 * hash + this.getNDecimalPlaces();
      hash = 37 * hash + this.getRoundingType().hashCode();
      hash = 37 * hash + this.getCurrencySymbolType().hashCode();
      hash = 37 * hash + (this.getUseOneCurrencySymbolPerPage() ? 0 : 1);
      hash = 37 * hash + this.getCurrencyPositionType().hashCode();
      hash = 37 * hash + this.getThousandSymbol().hashCode();
      hash = 37 * hash + this.getDecimalSymbol().hashCode();
      hash = 37 * hash + this.getCurrencySymbol().hashCode();
      hash = 37 * hash + (this.getAllowFieldClipping() ? 0 : 1);
      hash = 37 * hash + (this.getUseAccountingFormat() ? 0 : 1);
      hash = 37 * hash + (this.getUseReverseSign() ? 0 : 1);
      hash = 37 * hash + this.getZeroValue().hashCode();
      hash = 37 * hash + this.getPrefix().hashCode();
      hash = 37 * hash + this.getSuffix().hashCode();
      hash = 37 * hash + (this.getSuppressIfNoHorizontalPages() ? 0 : 1);
      return hash;
   }
   
   /**
    * Lists the plain values in their serialization order; formulas are not included.
    */
   @Override
   public String toString() {
      return new StringBuffer().append("NumericFieldProperties [suppressIfZero=").append(this.getSuppressIfZero()).append(", ").append("negativeType=").append(this.getNegativeType()).append(", ").append("thousandsSeparators=").append(this.getUseThousandsSeparators()).append(", ").append("leadingZero=").append(this.getUseLeadingZero()).append(", ").append("nDecimalPlaces=").append(this.getNDecimalPlaces()).append(", ").append("roundingType=").append(this.getRoundingType()).append(", ").append("currencySymbolType=").append(this.getCurrencySymbolType()).append(", ").append("oneCurrencySymbolPerPage=").append(this.getUseOneCurrencySymbolPerPage()).append(", ").append("currencyPositionType=").append(this.getCurrencyPositionType()).append(", ").append("thousandSymbol=").append(this.getThousandSymbol()).append(", ").append("decimalSymbol=").append(this.getDecimalSymbol()).append(", ").append("currencySymbol=").append(this.getCurrencySymbol()).append(", ").append("allowFieldClipping=").append(this.getAllowFieldClipping()).append(", ").append("accountingFormat=").append(this.getUseAccountingFormat()).append(", ").append("reverseSign=").append(this.getUseReverseSign()).append(", ").append("zeroValue=").append(this.getZeroValue()).append("prefix=").append(this.getPrefix()).append(",").append("suffix=").append(this.getSuffix()).append(",").append("getSuppressIfNoHorizontalPages=").append(this.getSuppressIfNoHorizontalPages()).append("]").toString();
   }
   
   static {
      // Fills the shared name set with one entry per stored plain property; getPropertyType
      // classifies exactly these nineteen names.
      PROPERTY_NAMES = new HashSet();
      NumericFieldProperties.PROPERTY_NAMES.add("currencySymbolType");
      NumericFieldProperties.PROPERTY_NAMES.add("currencySymbol");
      NumericFieldProperties.PROPERTY_NAMES.add("currencyPositionType");
      NumericFieldProperties.PROPERTY_NAMES.add("useOneCurrencySymbolPerPage");
      NumericFieldProperties.PROPERTY_NAMES.add("suppressIfZero");
      NumericFieldProperties.PROPERTY_NAMES.add("negativeType");
      NumericFieldProperties.PROPERTY_NAMES.add("useThousandsSeparators");
      NumericFieldProperties.PROPERTY_NAMES.add("useLeadingZero");
      NumericFieldProperties.PROPERTY_NAMES.add("nDecimalPlaces");
      NumericFieldProperties.PROPERTY_NAMES.add("roundingType");
      NumericFieldProperties.PROPERTY_NAMES.add("thousandSymbol");
      NumericFieldProperties.PROPERTY_NAMES.add("decimalSymbol");
      NumericFieldProperties.PROPERTY_NAMES.add("allowFieldClipping");
      NumericFieldProperties.PROPERTY_NAMES.add("useAccountingFormat");
      NumericFieldProperties.PROPERTY_NAMES.add("useReverseSign");
      NumericFieldProperties.PROPERTY_NAMES.add("zeroValue");
      NumericFieldProperties.PROPERTY_NAMES.add("prefix");
      NumericFieldProperties.PROPERTY_NAMES.add("suffix");
      NumericFieldProperties.PROPERTY_NAMES.add("suppressIfNoHorizontalPages");
      // Eighteen entries indexed by RoundingType.value(), so getMaxDecimalPlaces accepts codes 0
      // to 17.
      NumericFieldProperties.decimalPlacesByRoundingType = new int[] { 10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };
      // Eleven entries indexed by place count 0 to 10; setRoundingTypeByPlaces clamps its argument
      // to this range before indexing.
      NumericFieldProperties.roundingTypeByDecimalPlaces = new RoundingType[] { RoundingType.toUnit, RoundingType.toTenth, RoundingType.toHundredth, RoundingType.toThousandth, RoundingType.toTenThousandth, RoundingType.toHundredThousandth, RoundingType.toMillionth, RoundingType.toTenMillionth, RoundingType.toHundredMillionth, RoundingType.toBillionth, RoundingType.toTenBillionth };
   }

    // The names callers use for the members above.

   public int getDecimalPlaces() {
      // Same stored, clamped count that getNDecimalPlaces returns.
      return getNDecimalPlaces();
   }

   public CurrencyPosition getCurrencyPosition() {
      return getCurrencyPositionType();
   }

   public boolean allowFieldClipping() {
      return getAllowFieldClipping();
   }

   /**
    * The number of a page-number field is hidden on the first horizontal page (FormattedText
    * .applyNumbering blanks number 1): derived from suppressIfNoHorizontalPages.
    */
   public boolean hideFirstNumber() {
      // Returns the stored flag unchanged; a defaulted instance holds false.
      return getSuppressIfNoHorizontalPages();
   }
}
