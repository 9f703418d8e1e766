/*
 * A fixed set of format-property contexts, each an immutable pair of a property name and an
 * optional ChartFormatKeys value. Code that checks or files a condition formula takes a constant,
 * reads its key with getFormatKey and must handle null, because many contexts have no key: every
 * date component but two, every time component and every border setting among them. The name
 * serves both getName and toString. Since equals is not overridden, contexts are compared by
 * identity.
 */
package com.dranetor.reports.reportdefinition;

/**
 * The format property a condition (format) formula is written for: one constant per property of a
 * report object, section or field format that a formula can set. A constant names its property and,
 * where the engine keeps one, the format key the formula is filed under (ChartFormatKeys); checking
 * a condition formula (ReportDefinition.checkFormula) makes its temporary formula with that key.
 */
public final class ConditionContext
{
    // field formats
    public static final ConditionContext BOOLEAN_OUTPUT_FORMAT = new ConditionContext("booleanOutputFormat", ChartFormatKeys.BOOLEAN_OUTPUT_TYPE);
    /**
     * The display string context maps to a key of the same name, but the boolean output format
     * above maps to BOOLEAN_OUTPUT_TYPE, so key names cannot be assumed to match property names.
     */
    public static final ConditionContext DISPLAY_STRING = new ConditionContext("displayString", ChartFormatKeys.DISPLAY_STRING);
    /** The common field format condition the client model codes 2. */
    public static final ConditionContext COMMON_FIELD_FORMAT_2 = new ConditionContext("commonFieldFormat2", null);
    /**
     * From here down to DATE_SYSTEM_DEFAULT_TYPE no date component has a key, so getFormatKey
     * returns null for each of them.
     */
    public static final ConditionContext DATE_CALENDAR_TYPE = new ConditionContext("dateCalendarType", null);
    public static final ConditionContext DATE_FIRST_SEPARATOR = new ConditionContext("dateFirstSeparator", null);
    public static final ConditionContext DATE_ORDER = new ConditionContext("dateOrder", null);
    public static final ConditionContext DATE_PREFIX_SEPARATOR = new ConditionContext("datePrefixSeparator", null);
    public static final ConditionContext DATE_SECOND_SEPARATOR = new ConditionContext("dateSecondSeparator", null);
    public static final ConditionContext DATE_SUFFIX_SEPARATOR = new ConditionContext("dateSuffixSeparator", null);
    public static final ConditionContext DATE_DAY_FORMAT = new ConditionContext("dateDayFormat", null);
    public static final ConditionContext DATE_DAY_OF_WEEK_ENCLOSURE = new ConditionContext("dateDayOfWeekEnclosure", null);
    public static final ConditionContext DATE_DAY_OF_WEEK_POSITION = new ConditionContext("dateDayOfWeekPosition", null);
    public static final ConditionContext DATE_DAY_OF_WEEK_SEPARATOR = new ConditionContext("dateDayOfWeekSeparator", null);
    public static final ConditionContext DATE_DAY_OF_WEEK_TYPE = new ConditionContext("dateDayOfWeekType", null);
    public static final ConditionContext DATE_ERA_TYPE = new ConditionContext("dateEraType", null);
    public static final ConditionContext DATE_MONTH_FORMAT = new ConditionContext("dateMonthFormat", null);
    public static final ConditionContext DATE_SYSTEM_DEFAULT_TYPE = new ConditionContext("dateSystemDefaultType", null);
    /**
     * Among the date settings only the date-time order and the date-time separator have keys, and
     * both key names match their property names.
     */
    public static final ConditionContext DATE_TIME_ORDER = new ConditionContext("dateTimeOrder", ChartFormatKeys.DATE_TIME_ORDER);
    public static final ConditionContext DATE_TIME_SEPARATOR = new ConditionContext("dateTimeSeparator", ChartFormatKeys.DATE_TIME_SEPARATOR);
    /**
     * From here to THOUSAND_SYMBOL every context has a key, and several are named differently:
     * currency position and currency symbol format map to keys ending in TYPE, reverse sign and
     * leading zero to keys starting with USE_, and decimal places to N_DECIMAL_PLACES.
     */
    public static final ConditionContext ALLOW_FIELD_CLIPPING = new ConditionContext("allowFieldClipping", ChartFormatKeys.ALLOW_FIELD_CLIPPING);
    public static final ConditionContext CURRENCY_POSITION = new ConditionContext("currencyPosition", ChartFormatKeys.CURRENCY_POSITION_TYPE);
    public static final ConditionContext CURRENCY_SYMBOL = new ConditionContext("currencySymbol", ChartFormatKeys.CURRENCY_SYMBOL);
    public static final ConditionContext CURRENCY_SYMBOL_FORMAT = new ConditionContext("currencySymbolFormat", ChartFormatKeys.CURRENCY_SYMBOL_TYPE);
    public static final ConditionContext DECIMAL_SYMBOL = new ConditionContext("decimalSymbol", ChartFormatKeys.DECIMAL_SYMBOL);
    public static final ConditionContext REVERSE_SIGN = new ConditionContext("reverseSign", ChartFormatKeys.USE_REVERSE_SIGN);
    public static final ConditionContext SUPPRESS_IF_ZERO = new ConditionContext("suppressIfZero", ChartFormatKeys.SUPPRESS_IF_ZERO);
    public static final ConditionContext LEADING_ZERO = new ConditionContext("leadingZero", ChartFormatKeys.USE_LEADING_ZERO);
    public static final ConditionContext DECIMAL_PLACES = new ConditionContext("decimalPlaces", ChartFormatKeys.N_DECIMAL_PLACES);
    /**
     * Negative format and rounding format likewise map to keys ending in TYPE rather than FORMAT.
     */
    public static final ConditionContext NEGATIVE_FORMAT = new ConditionContext("negativeFormat", ChartFormatKeys.NEGATIVE_TYPE);
    /**
     * This key also carries the USE_ prefix, so search by the key name, not the property name,
     * when tracing where it is read.
     */
    public static final ConditionContext ONE_CURRENCY_SYMBOL_PER_PAGE = new ConditionContext("oneCurrencySymbolPerPage", ChartFormatKeys.USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
    public static final ConditionContext ROUNDING_FORMAT = new ConditionContext("roundingFormat", ChartFormatKeys.ROUNDING_TYPE);
    public static final ConditionContext THOUSAND_SYMBOL = new ConditionContext("thousandSymbol", ChartFormatKeys.THOUSAND_SYMBOL);
    /** The numeric field format condition the client model codes 14. */
    public static final ConditionContext NUMERIC_FIELD_FORMAT_14 = new ConditionContext("numericFieldFormat14", null);
    /**
     * These two keys are spelled in lower camel case, unlike the upper-case keys elsewhere, and
     * the text format key is called textInterpretation rather than after its property.
     */
    public static final ConditionContext READING_ORDER = new ConditionContext("readingOrder", ChartFormatKeys.readingOrder);
    public static final ConditionContext TEXT_FORMAT = new ConditionContext("textFormat", ChartFormatKeys.textInterpretation);
    /**
     * Every time component context from here to TIME_BASE has no key, so a formula for any of them
     * gets null from getFormatKey.
     */
    public static final ConditionContext TIME_AM_PM_FORMAT = new ConditionContext("timeAmPmFormat", null);
    public static final ConditionContext TIME_AM_STRING = new ConditionContext("timeAmString", null);
    public static final ConditionContext TIME_PM_STRING = new ConditionContext("timePmString", null);
    public static final ConditionContext TIME_HOUR_FORMAT = new ConditionContext("timeHourFormat", null);
    public static final ConditionContext TIME_HOUR_MINUTE_SEPARATOR = new ConditionContext("timeHourMinuteSeparator", null);
    public static final ConditionContext TIME_MINUTE_FORMAT = new ConditionContext("timeMinuteFormat", null);
    public static final ConditionContext TIME_MINUTE_SECOND_SEPARATOR = new ConditionContext("timeMinuteSecondSeparator", null);
    public static final ConditionContext TIME_SECOND_FORMAT = new ConditionContext("timeSecondFormat", null);
    public static final ConditionContext TIME_BASE = new ConditionContext("timeBase", null);

    // font and border of an object
    public static final ConditionContext FONT_COLOUR = new ConditionContext("fontColour", ChartFormatKeys.FONT_COLOUR);
    /**
     * All six font contexts have keys that match their property names.
     */
    public static final ConditionContext FONT_NAME = new ConditionContext("fontName", ChartFormatKeys.FONT_NAME);
    public static final ConditionContext FONT_SIZE = new ConditionContext("fontSize", ChartFormatKeys.FONT_SIZE);
    public static final ConditionContext FONT_STRIKEOUT = new ConditionContext("fontStrikeout", ChartFormatKeys.FONT_STRIKEOUT);
    public static final ConditionContext FONT_STYLE = new ConditionContext("fontStyle", ChartFormatKeys.FONT_STYLE);
    public static final ConditionContext FONT_UNDERLINE = new ConditionContext("fontUnderline", ChartFormatKeys.FONT_UNDERLINE);
    /**
     * All eight border contexts, from background colour to top line style, have no key.
     */
    public static final ConditionContext BORDER_BACKGROUND_COLOUR = new ConditionContext("borderBackgroundColour", null);
    public static final ConditionContext BORDER_COLOUR = new ConditionContext("borderColour", null);
    public static final ConditionContext BORDER_BOTTOM_LINE_STYLE = new ConditionContext("borderBottomLineStyle", null);
    public static final ConditionContext BORDER_DROP_SHADOW = new ConditionContext("borderDropShadow", null);
    public static final ConditionContext BORDER_LEFT_LINE_STYLE = new ConditionContext("borderLeftLineStyle", null);
    public static final ConditionContext BORDER_RIGHT_LINE_STYLE = new ConditionContext("borderRightLineStyle", null);
    public static final ConditionContext BORDER_TIGHT_HORIZONTAL = new ConditionContext("borderTightHorizontal", null);
    public static final ConditionContext BORDER_TOP_LINE_STYLE = new ConditionContext("borderTopLineStyle", null);

    // objects
    public static final ConditionContext OBJECT_CSS_CLASS = new ConditionContext("objectCssClass", ChartFormatKeys.CSS_CLASS);
    /**
     * Object contexts map to keys whose names often differ from the property: can grow maps to
     * EXPAND, close at page break to CLOSE_BORDER, keep together to KEEP_OBJECT_TOGETHER and
     * horizontal alignment to HOR_ALIGNMENT.
     */
    public static final ConditionContext OBJECT_CAN_GROW = new ConditionContext("objectCanGrow", ChartFormatKeys.EXPAND);
    public static final ConditionContext OBJECT_CLOSE_AT_PAGE_BREAK = new ConditionContext("objectCloseAtPageBreak", ChartFormatKeys.CLOSE_BORDER);
    public static final ConditionContext OBJECT_KEEP_TOGETHER = new ConditionContext("objectKeepTogether", ChartFormatKeys.KEEP_OBJECT_TOGETHER);
    public static final ConditionContext OBJECT_SUPPRESS = new ConditionContext("objectSuppress", ChartFormatKeys.SUPPRESS);
    public static final ConditionContext OBJECT_HORIZONTAL_ALIGNMENT = new ConditionContext("objectHorizontalAlignment", ChartFormatKeys.HOR_ALIGNMENT);
    public static final ConditionContext OBJECT_TOOL_TIP = new ConditionContext("objectToolTip", ChartFormatKeys.TOOL_TIP);
    /**
     * Picture graphic location is the last object context with a key; the replacement and
     * subreport caption contexts below it have none.
     */
    public static final ConditionContext PICTURE_GRAPHIC_LOCATION = new ConditionContext("pictureGraphicLocation", ChartFormatKeys.GRAPHIC_LOCATION);
    /** The object replacement conditions the client model codes 0 and 1. */
    public static final ConditionContext OBJECT_REPLACEMENT_0 = new ConditionContext("objectReplacement0", null);
    public static final ConditionContext OBJECT_REPLACEMENT_1 = new ConditionContext("objectReplacement1", null);
    /**
     * Neither subreport caption context has a key.
     */
    public static final ConditionContext SUBREPORT_ON_DEMAND_CAPTION = new ConditionContext("subreportOnDemandCaption", null);
    public static final ConditionContext SUBREPORT_PREVIEW_TAB_CAPTION = new ConditionContext("subreportPreviewTabCaption", null);

    // sections
    public static final ConditionContext SECTION_BACK_COLOUR = new ConditionContext("sectionBackColour", ChartFormatKeys.SECTION_BACK_COLOUR);
    /**
     * Every section context has a key prefixed SECTION_, and a few are shortened or renamed: hide
     * for drill down maps to SECTION_HIDE_AREA, reset page number after to
     * SECTION_RESET_PAGE_N_AFTER and suppress if blank to SECTION_SUPPRESS_BLANK.
     */
    public static final ConditionContext SECTION_CSS_CLASS = new ConditionContext("sectionCssClass", ChartFormatKeys.SECTION_CSS_CLASS);
    public static final ConditionContext SECTION_HIDE_FOR_DRILL_DOWN = new ConditionContext("sectionHideForDrillDown", ChartFormatKeys.SECTION_HIDE_AREA);
    public static final ConditionContext SECTION_KEEP_TOGETHER = new ConditionContext("sectionKeepTogether", ChartFormatKeys.SECTION_KEEP_TOGETHER);
    public static final ConditionContext SECTION_NEW_PAGE_AFTER = new ConditionContext("sectionNewPageAfter", ChartFormatKeys.SECTION_NEW_PAGE_AFTER);
    public static final ConditionContext SECTION_NEW_PAGE_BEFORE = new ConditionContext("sectionNewPageBefore", ChartFormatKeys.SECTION_NEW_PAGE_BEFORE);
    public static final ConditionContext SECTION_PRINT_AT_BOTTOM_OF_PAGE = new ConditionContext("sectionPrintAtBottomOfPage", ChartFormatKeys.SECTION_PRINT_AT_BOTTOM_OF_PAGE);
    public static final ConditionContext SECTION_RESET_PAGE_NUMBER_AFTER = new ConditionContext("sectionResetPageNumberAfter", ChartFormatKeys.SECTION_RESET_PAGE_N_AFTER);
    public static final ConditionContext SECTION_SUPPRESS = new ConditionContext("sectionSuppress", ChartFormatKeys.SECTION_SUPPRESS);
    public static final ConditionContext SECTION_SUPPRESS_IF_BLANK = new ConditionContext("sectionSuppressIfBlank", ChartFormatKeys.SECTION_SUPPRESS_BLANK);
    /** Underlay of a section; object format condition 8 of the client model is filed here too. */
    public static final ConditionContext SECTION_UNDERLAY = new ConditionContext("sectionUnderlay", ChartFormatKeys.SECTION_UNDERLAY);

    /**
     * Set once by the constructor; each constant is given its own name, and getName and toString
     * both return it.
     */
    private final String name;
    /**
     * Null where the engine keeps no key for the property; it never changes after construction.
     */
    private final ChartFormatKeys formatKey;

    /**
     * The constructor is private and the class is final, so the constants above are the only
     * instances there can be, which is what makes identity comparison enough.
     */
    private ConditionContext(String name, ChartFormatKeys formatKey)
    {
        this.name = name;
        // There is no null check because a null key is a normal value; the constructor stores
        // whatever it is given.
        this.formatKey = formatKey;
    }

    /**
     * Returns the same string as toString; for example, SECTION_SUPPRESS gives sectionSuppress.
     */
    public String getName()
    {
        return this.name;
    }

    /** The format key the formula is filed under; null for a property the engine keeps no key for. */
    public ChartFormatKeys getFormatKey()
    {
        return this.formatKey;
    }

    /**
     * Lets a context print as its name in messages and string concatenation, matching getName.
     */
    public String toString()
    {
        return this.name;
    }
}
