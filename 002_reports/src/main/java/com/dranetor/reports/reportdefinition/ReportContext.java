package com.dranetor.reports.reportdefinition;

import java.awt.Rectangle;
import java.net.URL;

/**
 * A chart type as ChartInterface applies it to the chart: the type code (ChartType) and its subtype, the
 * riser shape, the number of value axes, the orientation and the 3D / multiple / proportional
 * flags, and how the category axis is scaled. It also carries what the chart is drawn with: the
 * template the chart starts from, the area the chart takes and the chart definition (when the
 * context brings its own).
 */
public class ReportContext extends ChartType
{
    public int subtype;
    public int riserType;
    public int axisCount = 1;
    public boolean vertical = true;
    public boolean threeDimensional;
    public boolean multiple;
    public boolean proportional;
    public boolean useNumericScaleAxis;
    public boolean usePGSDKTimeScaleAxis;
    /** The chart template to load; null when there is none. */
    public URL chartTemplateURL;
    /** The area the chart is drawn in. */
    public Rectangle chartArea;
    /** The chart definition the context brings; null when the report object's own is used. */
    public ChartDefinition chartDefinition;

    public URL getChartTemplateURL()
    {
        return chartTemplateURL;
    }

    public Rectangle getChartArea()
    {
        return chartArea;
    }

    public boolean hasChartDefinition()
    {
        return chartDefinition != null;
    }

    public ChartDefinition getChartDefinition()
    {
        return chartDefinition;
    }
}
