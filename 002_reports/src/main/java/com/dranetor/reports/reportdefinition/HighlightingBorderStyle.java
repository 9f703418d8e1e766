package com.dranetor.reports.reportdefinition;

/**
 * The border style a highlighting condition applies (AdornmentProperties.highlightStyleName): code 0
 * leaves the border as it is, 1 no line, 2 single, 3 double on every side; 4 / 5 a single / double
 * line at the bottom only, 6 / 7 at the top only, 8 single lines with a double line at the bottom.
 */
public enum HighlightingBorderStyle
{
    NONE, NO_LINE, SINGLE, DOUBLE, SINGLE_BOTTOM, DOUBLE_BOTTOM, SINGLE_TOP, DOUBLE_TOP, SINGLE_DOUBLE_BOTTOM;

    public int value()
    {
        return ordinal();
    }
}
