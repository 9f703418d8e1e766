package com.dranetor.reports.reportdefinition;

import java.util.Locale;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.FontManager;

/**
 * The default font of a kind of report object (ReportDefinition.getColorScheme). Every kind and
 * locale takes the font new text starts with (FontColourProperties' defaults), made by the font
 * manager.
 */
public class ColorSchemeFactory
{
    public static ColorScheme create(FontManager fontManager, Locale locale, int kind)
    {
        return new FontColourProperties(fontManager).getFontObject();
    }
}
