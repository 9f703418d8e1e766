package com.dranetor.reports.reportdefinition;

/**
 * The format properties that can be set by a formula (conditional formatting), each named after its property.
 * The code of a constant (as stored) is its position here.
 */
public enum ChartFormatKeys
{
    ALLOW_FIELD_CLIPPING,
    BOOLEAN_OUTPUT_TYPE,
    CLOSE_BORDER,
    CSS_CLASS,
    CURRENCY_POSITION_TYPE,
    CURRENCY_SYMBOL,
    CURRENCY_SYMBOL_TYPE,
    DATE_TIME_ORDER,
    DATE_TIME_SEPARATOR,
    DECIMAL_SYMBOL,
    DELTA_WIDTH,
    DELTA_X,
    DISPLAY_STRING,
    EXPAND,
    FONT_COLOUR,
    FONT_NAME,
    FONT_SIZE,
    FONT_STRIKEOUT,
    FONT_STYLE,
    FONT_UNDERLINE,
    GRAPHIC_LOCATION,
    HOR_ALIGNMENT,
    HYPERLINK_TEXT,
    KEEP_OBJECT_TOGETHER,
    NEGATIVE_TYPE,
    N_DECIMAL_PLACES,
    ROTATION,
    ROUNDING_TYPE,
    SCOPE_LINK,
    SECTION_BACK_COLOUR,
    SECTION_CSS_CLASS,
    SECTION_HIDE_AREA,
    SECTION_KEEP_TOGETHER,
    SECTION_NEW_PAGE_AFTER,
    SECTION_NEW_PAGE_BEFORE,
    SECTION_PRINT_AT_BOTTOM_OF_PAGE,
    SECTION_RESET_PAGE_N_AFTER,
    SECTION_SUPPRESS,
    SECTION_SUPPRESS_BLANK,
    SECTION_UNDERLAY,
    SUPPRESS,
    SUPPRESS_IF_ZERO,
    TAB_LINK,
    THOUSAND_SYMBOL,
    TOOL_TIP,
    USE_LEADING_ZERO,
    USE_ONE_CURRENCY_SYMBOL_PER_PAGE,
    USE_REVERSE_SIGN,
    USE_THOUSANDS_SEPARATORS,
    firstLineIndent,
    leftIndent,
    maxNLines,
    readingOrder,
    rightIndent,
    textInterpretation,
    wordWrap;

    /**
     * The key of a format property name: the name matches a key when both agree ignoring case and
     * underscores ("wordWrap", "WORD_WRAP"). Null when no key has that name.
     */
    public static ChartFormatKeys fromName(String name)
    {
        if (name == null)
            return null;
        String wanted = name.replace("_", "");
        ChartFormatKeys[] all = values();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].name().replace("_", "").equalsIgnoreCase(wanted))
                return all[i];
        }
        return null;
    }

    public static ChartFormatKeys lookup(String name)
    {
        return fromName(name);
    }
}
