package com.dranetor.reports.reportdefinition;

/**
 * The border (adornment) property a format formula sets, in the order AdornmentProperties reads
 * the formulas.
 */
public enum FormatFormulaId
{
    LEFT_LINE_STYLE,
    RIGHT_LINE_STYLE,
    TOP_LINE_STYLE,
    BOTTOM_LINE_STYLE,
    TIGHT_HORIZONTAL,
    DROP_SHADOW,
    FORE_COLOUR,
    BACK_COLOUR,
    LINE_WIDTH,
    FILL_STYLE
}
