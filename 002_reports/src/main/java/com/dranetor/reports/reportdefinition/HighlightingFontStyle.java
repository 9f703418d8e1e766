package com.dranetor.reports.reportdefinition;

/**
 * The font style a highlighting condition applies (FontColourProperties.highlightStyleName): code 0
 * leaves the style as it is, 1 regular, 2 italic, 3 bold, 4 bold italic.
 */
public enum HighlightingFontStyle
{
    NONE, REGULAR, ITALIC, BOLD, BOLD_ITALIC;

    public int getValue()
    {
        return ordinal();
    }
}
