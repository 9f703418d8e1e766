/*
 * Copies a report-definition field object into the SDK's IFieldObject and builds its IFieldFormat.
 * populateFieldObject copies shared object properties, the value type, the data source name and
 * the font colour, then calls buildFieldFormat. buildFieldFormat picks typed formats by the
 * value-type code and adds a common format for every field. Each typed builder copies plain values
 * straight across, converts coded values through ReportTypeConverter, and then adds a set of
 * condition formulas made by FormulaConverter.createConditionFormula from the same properties
 * object. All methods are static and keep no state, so each call builds new format objects and
 * needs no call order beyond what populateFieldObject itself performs.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FieldFormat;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormat;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;

/**
 * Has no fields, so nothing carries over from one call to the next; every format object returned
 * is created inside the call that returns it.
 */
public class FieldFormatBuilder {
    /**
     * The private constructor means the class is never instantiated; callers use the static
     * methods directly.
     */
    private FieldFormatBuilder() {
    }

    /**
     * Fills fieldObject in place and returns that same instance as an IReportObject, so callers
     * may use either the argument or the result. Common report-object properties are copied first,
     * then the field-specific values. The method declares CrystalException and catches nothing, so
     * any such exception raised by the calls it makes reaches the caller.
     */
    public static IReportObject populateFieldObject(FieldObject source, IFieldObject fieldObject) throws CrystalException {
        ReportObjectBuilder.copyCommonProperties(source, fieldObject);
        // The single field definition supplies both the value type and the data source name; a
        // null definition would throw NullPointerException on the next line.
        FieldDefinition2 dataDefinition = source.getFieldDefinition();
        // t is used twice: once converted into the SDK field value type, and once passed unchanged
        // to buildFieldFormat to choose which typed format is built. Both therefore describe the
        // same value type.
        ValueType t = dataDefinition.getValueType();
        fieldObject.setFieldValueType(ReportTypeConverter.toFieldValueType(t));
        // When isSummary() is true, the data source name is built by ReportTypeConverter from the
        // data definition. Otherwise it is the definition's own formula form.
        String fieldText = dataDefinition.isSummary() ? ReportTypeConverter.toFormulaText(dataDefinition) : dataDefinition.getFormulaForm();
        fieldObject.setDataSourceName(fieldText);
        // The font colour is built from the source's font colour properties by
        // ReportObjectBuilder, separately from the field format.
        fieldObject.setFontColor(ReportObjectBuilder.buildFontColor(source.getFontColourProperties()));
        // getFormulaSet() supplies the FieldProperties that every typed builder reads, and
        // getObjectProperties() supplies only the display-string formula used by the common
        // format.
        fieldObject.setFieldFormat(buildFieldFormat(source.getFormulaSet(), source.getObjectProperties(), t));
        return fieldObject;
    }

    /**
     * Package-private, so other code in this package can build a format without a field object.
     * Each call returns a new FieldFormat. For example, a value type with code 9 yields a date
     * format plus a common format. Code 15 yields date-time, date and time formats plus the common
     * format. A numeric type whose code is not listed yields a numeric format plus the common
     * format.
     */
    static IFieldFormat buildFieldFormat(FieldProperties fieldProps, ReportObjectProperties oProps, ValueType fieldValueType) {
        IFieldFormat fieldFormat = new FieldFormat();
        // Only one typed format is set for each value-type code, except code 15. A field whose
        // code is not listed and for which isNumeric() is false gets only a common format.
        switch (fieldValueType.getCode()) {
            case 8:
                fieldFormat.setBooleanFormat(buildBooleanFormat(fieldProps.getBooleanFieldProperties()));
                break;
            case 9:
                fieldFormat.setDateFormat(buildDateFormat(fieldProps.getDateFieldProperties()));
                break;
            case 10:
                fieldFormat.setTimeFormat(buildTimeFormat(fieldProps.getTimeFieldProperties()));
                break;
            case 11:
            // Codes 11 and 13 share the string format built from getStringFieldProperties().
            case 13:
                fieldFormat.setStringFormat(buildStringFormat(fieldProps.getStringFieldProperties()));
                break;
            case 15:
                // Code 15 fills three formats. The date-time format holds only the order and
                // separator, so the date part and the time part each get their own format from
                // getDateFieldProperties() and getTimeFieldProperties() as well.
                fieldFormat.setDateTimeFormat(buildDateTimeFormat(fieldProps.getDateTimeFieldProperties()));
                fieldFormat.setDateFormat(buildDateFormat(fieldProps.getDateFieldProperties()));
                fieldFormat.setTimeFormat(buildTimeFormat(fieldProps.getTimeFieldProperties()));
                break;
            default:
                // This test is reached only for codes not matched above, so a numeric type is
                // checked here after the date, time, string and boolean codes have already been
                // ruled out.
                if (fieldValueType.isNumeric()) {
                    // Numeric properties come from getCurrencyFieldProperties() only when the
                    // value type is the constant ValueType.CURRENCY, and from
                    // getNumericFieldProperties() for every other type where isNumeric() is true.
                    fieldFormat.setNumericFormat(buildNumericFormat(fieldValueType == ValueType.CURRENCY ? fieldProps.getCurrencyFieldProperties() : fieldProps.getNumericFieldProperties()));
                    break;
                } else {
                    // value type without a matching field format
                    Assert.check(false);
                    break;
                }
        }
        // The common format is set after the switch, so every field gets one. This includes the
        // branch that calls Assert.check(false) and leaves no typed format.
        fieldFormat.setCommonFormat(buildCommonFormat(fieldProps, oProps));
        return fieldFormat;
    }

    /**
     * The output format and its condition formula are read from separate members of booleanProps:
     * getOutputType() and getOutputTypeValue().
     */
    private static IBooleanFieldFormat buildBooleanFormat(BooleanFieldProperties booleanProps) {
        // Builds a new boolean format on each call. Its condition formula set holds exactly one
        // entry, keyed by outputFormat.
        IBooleanFieldFormat booleanFieldFormat = new BooleanFieldFormat();
        booleanFieldFormat.setOutputFormat(ReportTypeConverter.toBooleanOutputFormat(booleanProps.getOutputType()));
        BooleanFieldFormatConditionFormulas formulas = new BooleanFieldFormatConditionFormulas();
        // The output format value and its formula describe the same setting, so both have to be
        // read from the same booleanProps.
        formulas.setFormula(BooleanFieldFormatConditionFormulaType.outputFormat, FormulaConverter.createConditionFormula(booleanProps.getOutputTypeValue()));
        booleanFieldFormat.setConditionFormulas(formulas);
        return booleanFieldFormat;
    }

    /**
     * Five separator strings are copied unchanged, and ten coded settings go through
     * ReportTypeConverter. The resulting format holds only the date part, which is why code 15
     * also calls this method.
     */
    private static IDateFieldFormat buildDateFormat(DateFieldProperties df) {
        IDateFieldFormat dateFieldFormat = new DateFieldFormat();
        dateFieldFormat.setDateFirstSeparator(df.getFirstSeparator());
        dateFieldFormat.setDatePrefixSeparator(df.getPrefixSeparator());
        dateFieldFormat.setDateSecondSeparator(df.getSecondSeparator());
        // The suffix separator is read from getThirdSeparator(), and its condition formula in
        // buildDateConditionFormulas comes from getThirdSeparatorObject(), so the third separator
        // and the suffix are the same setting here.
        dateFieldFormat.setDateSuffixSeparator(df.getThirdSeparator());
        dateFieldFormat.setDayOfWeekSeparator(df.getDayOfWeekSeparator());
        dateFieldFormat.setYearFormat(ReportTypeConverter.toYearFormat(df.getYearType()));
        dateFieldFormat.setMonthFormat(ReportTypeConverter.toMonthFormat(df.getMonthType()));
        dateFieldFormat.setDayFormat(ReportTypeConverter.toDayFormat(df.getDayType()));
        dateFieldFormat.setDayOfWeekType(ReportTypeConverter.toDayOfWeekType(df.getDayOfWeekType()));
        dateFieldFormat.setDayOfWeekPosition(ReportTypeConverter.toDayOfWeekPosition(df.getDayOfWeekPosition()));
        dateFieldFormat.setEraType(ReportTypeConverter.toDateEraType(df.getEraType()));
        dateFieldFormat.setCalendarType(ReportTypeConverter.toDateCalendarType(df.getCalendarType()));
        dateFieldFormat.setDateOrder(ReportTypeConverter.toDateOrder(df.getDateOrder()));
        // The SDK system-default type is taken from getWindowsDefaultType(), and its formula from
        // getWindowsDefaultTypeObject().
        dateFieldFormat.setSystemDefaultType(ReportTypeConverter.toDateSystemDefaultType(df.getWindowsDefaultType()));
        dateFieldFormat.setDayOfWeekEnclosure(ReportTypeConverter.toDayOfWeekEnclosure(df.getDayOfWeekEnclosure()));
        // The condition formulas are built from the same df as the values above, so each setting
        // and its formula come from one properties object.
        dateFieldFormat.setConditionFormulas(buildDateConditionFormulas(df));
        return dateFieldFormat;
    }

    /**
     * Copies four strings unchanged: the two separators and the AM and PM texts. It converts five
     * coded settings: AM/PM format, hour, minute, second and time base.
     */
    private static ITimeFieldFormat buildTimeFormat(TimeFieldProperties tf) {
        ITimeFieldFormat timeFieldFormat = new TimeFieldFormat();
        timeFieldFormat.setHourMinuteSeparator(tf.getHourMinuteSeparator());
        timeFieldFormat.setMinuteSecondSeparator(tf.getMinuteSecondSeparator());
        timeFieldFormat.setAMString(tf.getAmString());
        timeFieldFormat.setPMString(tf.getPmString());
        timeFieldFormat.setAMPMFormat(ReportTypeConverter.toAMPMFormat(tf.getAmPMType()));
        timeFieldFormat.setHourFormat(ReportTypeConverter.toHourFormat(tf.getHourType()));
        timeFieldFormat.setMinuteFormat(ReportTypeConverter.toMinuteFormat(tf.getMinuteType()));
        timeFieldFormat.setSecondFormat(ReportTypeConverter.toSecondFormat(tf.getSecondType()));
        timeFieldFormat.setTimeBase(ReportTypeConverter.toTimeBase(tf.getTimeBase()));
        // Unlike the date builder, the time formulas are looked up by name constants through
        // getFormula in buildTimeConditionFormulas.
        timeFieldFormat.setConditionFormulas(buildTimeConditionFormulas(tf));
        return timeFieldFormat;
    }

    /**
     * Holds only the separator between the date and time parts and their order. The date part and
     * the time part themselves are formatted by buildDateFormat and buildTimeFormat, which the
     * code 15 branch calls next.
     */
    private static IDateTimeFieldFormat buildDateTimeFormat(DateTimeFieldProperties dtf) {
        IDateTimeFieldFormat dtFieldFormat = new DateTimeFieldFormat();
        dtFieldFormat.setDateTimeSeparator(dtf.getDateTimeSeparator());
        dtFieldFormat.setDateTimeOrder(ReportTypeConverter.toDateTimeOrder(dtf.getDateTimeOrder()));
        dtFieldFormat.setConditionFormulas(buildDateTimeConditionFormulas(dtf));
        return dtFieldFormat;
    }

    /**
     * Serves both plain numeric fields and currency fields. The caller decides which
     * NumericFieldProperties to pass, and this method reads both kinds the same way.
     */
    private static INumericFieldFormat buildNumericFormat(NumericFieldProperties nf) {
        INumericFieldFormat numericFieldFormat = new NumericFieldFormat();
        numericFieldFormat.setDecimalSymbol(nf.getDecimalSymbol());
        numericFieldFormat.setDisplayReverseSign(nf.getUseReverseSign());
        numericFieldFormat.setEnableSuppressIfZero(nf.getSuppressIfZero());
        numericFieldFormat.setEnableUseLeadZero(nf.getUseLeadingZero());
        // The number of decimal places is passed through unchanged; no range check or conversion
        // is done here.
        numericFieldFormat.setNDecimalPlaces(nf.getNDecimalPlaces());
        numericFieldFormat.setThousandsSeparator(nf.getUseThousandsSeparators());
        numericFieldFormat.setThousandSymbol(nf.getThousandSymbol());
        // The literal "<Default Format>" becomes a null zero-value string. Any other text from
        // nf.getZeroValue() is passed through as it is.
        if ("<Default Format>".equals(nf.getZeroValue())) {
            numericFieldFormat.setZeroValueString(null);
        } else {
            numericFieldFormat.setZeroValueString(nf.getZeroValue());
        }
        numericFieldFormat.setAllowFieldClipping(nf.getAllowFieldClipping());
        numericFieldFormat.setUseAccountingFormat(nf.getUseAccountingFormat());
        // Converted once and then used both for the setter and for the noSymbol test below, so the
        // stored symbol type and the branch taken always agree.
        CurrencySymbolType currencySymbolType = ReportTypeConverter.toCurrencySymbolType(nf.getCurrencySymbolType());
        numericFieldFormat.setCurrencySymbolFormat(currencySymbolType);
        // With no currency symbol, the symbol, position and one-per-page values are fixed here
        // rather than read from nf: the symbol is "", the position is
        // leadingCurrencyInsideNegative and one-per-page is false. Whatever
        // nf.getCurrencySymbol(), nf.getCurrencyPosition() and nf.getUseOneCurrencySymbolPerPage()
        // hold is ignored in this case.
        if (currencySymbolType == CurrencySymbolType.noSymbol) {
            numericFieldFormat.setCurrencySymbol("");
            numericFieldFormat.setCurrencyPosition(CurrencyPositionFormat.leadingCurrencyInsideNegative);
            numericFieldFormat.setOneCurrencySymbolPerPage(false);
        } else {
            numericFieldFormat.setCurrencySymbol(nf.getCurrencySymbol());
            numericFieldFormat.setCurrencyPosition(ReportTypeConverter.toCurrencyPositionFormat(nf.getCurrencyPosition()));
            numericFieldFormat.setOneCurrencySymbolPerPage(nf.getUseOneCurrencySymbolPerPage());
        }
        // Negative and rounding formats are converted whichever currency branch was taken above.
        numericFieldFormat.setNegativeFormat(ReportTypeConverter.toNegativeType(nf.getNegativeType()));
        numericFieldFormat.setRoundingFormat(ReportTypeConverter.toRoundingType(nf.getRoundingType()));
        // All fourteen numeric condition formulas are attached, including the currency ones, even
        // when the noSymbol branch fixed the currency values. That branch changes only the plain
        // values.
        numericFieldFormat.setConditionFormulas(buildNumericConditionFormulas(nf));
        return numericFieldFormat;
    }

    /**
     * Builds the indent-and-spacing sub-format from sf and attaches it to the string format. Line
     * spacing and its type are then set on that sub-format from a line count and a spacing type
     * read from the same sf.
     */
    private static IStringFieldFormat buildStringFormat(StringFieldProperties sf) {
        IStringFieldFormat stringFieldFormat = new StringFieldFormat();
        IIndentAndSpacingFormat spFormat = new IndentAndSpacingFormat();
        // First-line, left and right indents are copied unchanged; no unit conversion happens in
        // this method.
        spFormat.setFirstLineIndent(sf.getFirstLineIndent());
        spFormat.setLeftIndent(sf.getLeftIndent());
        spFormat.setRightIndent(sf.getRightIndent());
        stringFieldFormat.setIndentAndSpacingFormat(spFormat);
        int iLines = sf.getLineSpacing();
        LineSpacingType lineSpacingType = sf.getLineSpacingType();
        // Line spacing is derived from both the spacing type and the line count from
        // getLineSpacing(). The type is also converted on its own on the next line, so both values
        // must come from the same sf.
        spFormat.setLineSpacing(ReportTypeConverter.toLineSpacing(lineSpacingType, iLines));
        spFormat.setLineSpacingType(ReportTypeConverter.toLineSpacingType(lineSpacingType));
        // Character spacing is copied unchanged.
        stringFieldFormat.setCharacterSpacing(sf.getCharacterSpacing());
        // Word wrap is on only when getWordWrap() equals WordWrapType.on. Any other value turns it off.
        stringFieldFormat.setEnableWordWrap(sf.getWordWrap() == StringFieldProperties.WordWrapType.on);
        // The maximum line count is passed through as read from getMaxNLines(), with no range
        // check here.
        stringFieldFormat.setMaxNumberOfLines(sf.getMaxNLines());
        stringFieldFormat.setReadingOrder(ReportTypeConverter.toReadingOrder(sf.getReadingOrder()));
        stringFieldFormat.setTextFormat(ReportTypeConverter.toTextFormat(sf.getTextInterpretation()));
        // Only two condition formulas exist for strings, text format and reading order. Indents,
        // spacing, word wrap and line count get no formula here.
        stringFieldFormat.setConditionFormulas(buildStringConditionFormulas(sf));
        return stringFieldFormat;
    }

    /**
     * Reads from two sources: fieldProps supplies the system-default flag, the
     * suppress-if-duplicated flag and its formula, while oProps supplies only the display-string
     * formula.
     */
    private static ICommonFieldFormat buildCommonFormat(FieldProperties fieldProps, ReportObjectProperties oProps) {
        ICommonFieldFormat commonFieldFormat = new CommonFieldFormat();
        commonFieldFormat.setEnableSystemDefault(fieldProps.isSystemDefaultFormatting());
        // The suppress-if-duplicated flag and its formula are both read from fieldProps, so the
        // formula below matches this flag's source.
        commonFieldFormat.setEnableSuppressIfDuplicated(fieldProps.isSuppressIfDuplicate());
        CommonFieldFormatConditionFormulas formulas = new CommonFieldFormatConditionFormulas();
        formulas.setFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated, FormulaConverter.createConditionFormula(fieldProps.getSuppressIfDuplicateFormula()));
        // The display-string formula comes from the object properties rather than the field
        // properties, which is why buildFieldFormat takes oProps at all.
        formulas.setFormula(CommonFieldFormatConditionFormulaType.displayString, FormulaConverter.createConditionFormula(oProps.getDisplayStringFormula()));
        commonFieldFormat.setConditionFormulas(formulas);
        return commonFieldFormat;
    }

    /**
     * Sets fifteen formulas, one for each date setting that buildDateFormat fills, each read from
     * the matching Object getter of dateProps.
     */
    private static DateFieldFormatConditionFormulas buildDateConditionFormulas(DateFieldProperties dateProps) {
        DateFieldFormatConditionFormulas formulas = new DateFieldFormatConditionFormulas();
        formulas.setFormula(DateFieldFormatConditionFormulaType.yearFormat, FormulaConverter.createConditionFormula(dateProps.getYearTypeObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.monthFormat, FormulaConverter.createConditionFormula(dateProps.getMonthTypeObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dayFormat, FormulaConverter.createConditionFormula(dateProps.getDayTypeObject()));
        // The system-default type formula is read from getWindowsDefaultTypeObject(), matching the
        // value read from getWindowsDefaultType() in buildDateFormat.
        formulas.setFormula(DateFieldFormatConditionFormulaType.systemDefaultType, FormulaConverter.createConditionFormula(dateProps.getWindowsDefaultTypeObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dateOrder, FormulaConverter.createConditionFormula(dateProps.getDateOrderObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekType, FormulaConverter.createConditionFormula(dateProps.getDayOfWeekTypeObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator, FormulaConverter.createConditionFormula(dateProps.getDayOfWeekSeparatorObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition, FormulaConverter.createConditionFormula(dateProps.getDayOfWeekPositionObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator, FormulaConverter.createConditionFormula(dateProps.getFirstSeparatorObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator, FormulaConverter.createConditionFormula(dateProps.getSecondSeparatorObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.eraType, FormulaConverter.createConditionFormula(dateProps.getEraTypeObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.calendarType, FormulaConverter.createConditionFormula(dateProps.getCalendarTypeObject()));
        // The prefix separator formula is read from getZeroSeparatorObject(), while
        // buildDateFormat reads the prefix separator value from getPrefixSeparator().
        formulas.setFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator, FormulaConverter.createConditionFormula(dateProps.getZeroSeparatorObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator, FormulaConverter.createConditionFormula(dateProps.getThirdSeparatorObject()));
        formulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure, FormulaConverter.createConditionFormula(dateProps.getDayOfWeekEnclosureObject()));
        return formulas;
    }

    /**
     * Sets two formulas, order and separator, matching the two values set in buildDateTimeFormat.
     */
    private static DateTimeFieldFormatConditionFormulas buildDateTimeConditionFormulas(DateTimeFieldProperties dateTimeProps) {
        DateTimeFieldFormatConditionFormulas formulas = new DateTimeFieldFormatConditionFormulas();
        // Formulas here come from getDateTimeOrderProperty() and getSeparatorProperty() rather
        // than from getters named after formulas.
        formulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder, FormulaConverter.createConditionFormula(dateTimeProps.getDateTimeOrderProperty()));
        formulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator, FormulaConverter.createConditionFormula(dateTimeProps.getSeparatorProperty()));
        return formulas;
    }

    /**
     * Sets nine formulas, one for each value set in buildTimeFormat, each fetched from
     * timeProps.getFormula with a name constant of TimeFieldProperties.
     */
    private static TimeFieldFormatConditionFormulas buildTimeConditionFormulas(TimeFieldProperties timeProps) {
        TimeFieldFormatConditionFormulas formulas = new TimeFieldFormatConditionFormulas();
        formulas.setFormula(TimeFieldFormatConditionFormulaType.timeBase, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.timeBaseName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.AMPMFormat, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.amPmTypeName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.hourFormat, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.hourTypeName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.minuteFormat, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.minuteTypeName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.secondFormat, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.secondTypeName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.PMString, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.pmStringName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.AMString, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.amStringName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.minuteSecondSeparatorName)));
        formulas.setFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator, FormulaConverter.createConditionFormula(timeProps.getFormula(TimeFieldProperties.hourMinuteSeparatorName)));
        return formulas;
    }

    /**
     * Sets fourteen formulas, one for each numeric setting that buildNumericFormat fills except
     * the zero-value string, which gets no formula.
     */
    private static NumericFieldFormatConditionFormulas buildNumericConditionFormulas(NumericFieldProperties numericProps) {
        NumericFieldFormatConditionFormulas formulas = new NumericFieldFormatConditionFormulas();
        formulas.setFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces, FormulaConverter.createConditionFormula(numericProps.getNDecimalPlacesFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.roundingFormat, FormulaConverter.createConditionFormula(numericProps.getRoundingTypeFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero, FormulaConverter.createConditionFormula(numericProps.getUseLeadingZeroFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.negativeFormat, FormulaConverter.createConditionFormula(numericProps.getNegativeTypeFormula()));
        // The currency symbol type formula is set even when the value itself converts to noSymbol,
        // so a formula can still change it.
        formulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat, FormulaConverter.createConditionFormula(numericProps.getCurrencySymbolTypeFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero, FormulaConverter.createConditionFormula(numericProps.getSuppressIfZeroFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator, FormulaConverter.createConditionFormula(numericProps.getUseThousandsSeparatorsFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.thousandSymbol, FormulaConverter.createConditionFormula(numericProps.getThousandSymbolFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.decimalSymbol, FormulaConverter.createConditionFormula(numericProps.getDecimalSymbolFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbol, FormulaConverter.createConditionFormula(numericProps.getCurrencySymbolFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage, FormulaConverter.createConditionFormula(numericProps.getUseOneCurrencySymbolPerPageFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.currencyPosition, FormulaConverter.createConditionFormula(numericProps.getCurrencyPositionTypeFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.displayReverseSign, FormulaConverter.createConditionFormula(numericProps.getUseReverseSignFormula()));
        formulas.setFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping, FormulaConverter.createConditionFormula(numericProps.getAllowFieldClippingFormula()));
        return formulas;
    }

    /**
     * Sets two formulas, text format and reading order, which match the last two converted values
     * in buildStringFormat.
     */
    private static StringFieldFormatConditionFormulas buildStringConditionFormulas(StringFieldProperties stringProps) {
        StringFieldFormatConditionFormulas formulas = new StringFieldFormatConditionFormulas();
        formulas.setFormula(StringFieldFormatConditionFormulaType.textFormat, FormulaConverter.createConditionFormula(stringProps.getTextInterpretationFormula()));
        formulas.setFormula(StringFieldFormatConditionFormulaType.readingOrder, FormulaConverter.createConditionFormula(stringProps.getReadingOrderFormula()));
        return formulas;
    }
}
