package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Colours that replace a chart style's palette colours, per series and per group index.
 */
public class ChartColorMap
{
    final Map seriesColors = new HashMap();
    final Map groupColors = new HashMap();

    /** The colour that replaces the palette colour of the series (or group) at index; null when none does. */
    public Color getOverrideColor(int index, boolean isGroup)
    {
        return (Color)(isGroup ? groupColors : seriesColors).get(Integer.valueOf(index));
    }
}
