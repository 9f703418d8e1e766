package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.chart.GraphOption;
import com.dranetor.reports.common.enums.chart.GraphType;
import com.dranetor.threedg.pfj.Perspective;

/**
 * The chart type a chart style (ChartStyle2) holds. ChartInterface.applyChartType turns it into the
 * perspective's graph type; fromPerspective goes back the other way.
 */
public class ReportDefinitionContext extends ReportContext implements Cloneable
{
    /** Bit of the graph option set when the chart has depth. */
    static final int OPTION_DEPTH = 0x100;
    /** Bit of the graph option set when the chart shows markers. */
    static final int OPTION_MARKERS = 0x200;

    /**
     * The perspective graph types ChartInterface.applyChartType sets, with the chart type that
     * gives each: graph type, chart type, subtype, riser type, axis count, vertical, 3D, multiple,
     * proportional.
     */
    private static final int[][] GRAPH_TYPES = {
        {55, 4, 0, 0, 1, 1, 0, 0, 0}, {57, 4, 0, 0, 1, 1, 0, 1, 0}, {59, 4, 0, 0, 1, 1, 0, 1, 1},
        {56, 5, 0, 0, 1, 1, 0, 0, 0}, {58, 5, 0, 0, 1, 1, 0, 1, 0}, {60, 5, 0, 0, 1, 1, 0, 1, 1},
        {21, 0, 3, 0, 1, 1, 1, 0, 0}, {19, 0, 3, 0, 2, 1, 0, 0, 0}, {17, 0, 3, 0, 1, 1, 0, 0, 0},
        {28, 0, 3, 0, 1, 0, 1, 0, 0}, {26, 0, 3, 0, 2, 0, 0, 0, 0}, {24, 0, 3, 0, 1, 0, 0, 0, 0},
        {22, 0, 0, 0, 1, 1, 1, 0, 0}, {20, 0, 0, 0, 2, 1, 0, 0, 0}, {18, 0, 0, 0, 1, 1, 0, 0, 0},
        {29, 0, 0, 0, 1, 0, 1, 0, 0}, {27, 0, 0, 0, 2, 0, 0, 0, 0}, {25, 0, 0, 0, 1, 0, 0, 0, 0},
        {23, 0, 2, 0, 1, 1, 0, 0, 0}, {30, 0, 2, 0, 1, 0, 0, 0, 0},
        {0, 7, 0, 3, 1, 1, 1, 0, 0}, {1, 7, 0, 4, 1, 1, 1, 0, 0}, {2, 7, 0, 5, 1, 1, 1, 0, 0},
        {4, 7, 0, 7, 1, 1, 1, 0, 0}, {5, 7, 0, 8, 1, 1, 1, 0, 0}, {11, 7, 0, 9, 1, 1, 1, 0, 0},
        {12, 7, 0, 10, 1, 1, 1, 0, 0}, {13, 7, 0, 11, 1, 1, 1, 0, 0}, {14, 7, 0, 12, 1, 1, 1, 0, 0},
        {110, 12, 0, 0, 1, 1, 0, 0, 0},
        {45, 1, 1, 0, 1, 1, 1, 0, 0}, {43, 1, 1, 0, 2, 1, 0, 0, 0}, {41, 1, 1, 0, 1, 1, 0, 0, 0},
        {52, 1, 1, 0, 1, 0, 1, 0, 0}, {50, 1, 1, 0, 2, 0, 0, 0, 0}, {48, 1, 1, 0, 1, 0, 0, 0, 0},
        {46, 1, 0, 0, 1, 1, 1, 0, 0}, {44, 1, 0, 0, 2, 1, 0, 0, 0}, {42, 1, 0, 0, 1, 1, 0, 0, 0},
        {53, 1, 0, 0, 1, 0, 1, 0, 0}, {51, 1, 0, 0, 2, 0, 0, 0, 0}, {49, 1, 0, 0, 1, 0, 0, 0, 0},
        {47, 1, 2, 0, 1, 1, 0, 0, 0}, {54, 1, 2, 0, 1, 0, 0, 0, 0},
        {33, 2, 1, 0, 1, 1, 1, 0, 0}, {31, 2, 1, 0, 1, 1, 0, 0, 0},
        {38, 2, 1, 0, 1, 0, 1, 0, 0}, {36, 2, 1, 0, 1, 0, 0, 0, 0},
        {35, 2, 2, 0, 1, 1, 0, 0, 0}, {40, 2, 2, 0, 1, 0, 0, 0, 0},
        {34, 2, 0, 0, 1, 1, 1, 0, 0}, {32, 2, 0, 0, 1, 1, 0, 0, 0},
        {39, 2, 0, 0, 1, 0, 1, 0, 0}, {37, 2, 0, 0, 1, 0, 0, 0, 0},
        {127, 3, 0, 2, 1, 1, 0, 0, 0}, {126, 3, 0, 1, 1, 1, 0, 0, 0},
        {68, 3, 1, 2, 1, 1, 0, 0, 0}, {67, 3, 1, 1, 1, 1, 0, 0, 0},
        {62, 10, 0, 0, 2, 1, 0, 0, 0}, {61, 10, 0, 0, 1, 1, 0, 0, 0},
        {85, 13, 0, 0, 1, 1, 0, 0, 0}, {86, 13, 0, 0, 1, 0, 0, 0, 0},
        {91, 9, 0, 0, 2, 1, 0, 0, 0}, {89, 9, 0, 0, 1, 1, 0, 0, 0},
        {106, 11, 0, 0, 1, 1, 0, 0, 0}, {99, 15, 0, 0, 1, 1, 0, 0, 0},
        {73, 6, 6, 0, 1, 1, 0, 0, 0}, {79, 6, 7, 0, 1, 1, 0, 0, 0}, {128, 6, 8, 0, 1, 1, 0, 0, 0},
        {76, 6, 9, 0, 1, 1, 0, 0, 0}, {72, 6, 0, 13, 1, 1, 0, 0, 0},
    };

    /** A vertical bar chart on one axis (chart type 0, subtype 0). */
    public static ReportDefinitionContext createDefault()
    {
        return new ReportDefinitionContext();
    }

    /**
     * A chart of the given type code and subtype. scaleAxis 1 puts the groups on a numeric scale
     * axis, 2 on a date (time) scale axis, 0 on neither.
     */
    static ReportDefinitionContext create(int chartType, int subtype, int scaleAxis, boolean vertical)
    {
        ReportDefinitionContext type = createDefault();
        type.chartType = chartType;
        type.subtype = subtype;
        type.useNumericScaleAxis = scaleAxis == 1;
        type.usePGSDKTimeScaleAxis = scaleAxis == 2;
        type.vertical = vertical;
        return type;
    }

    /** Subtype 3 side by side, 0 stacked, 2 percent. */
    public static ReportDefinitionContext createBar(int subtype, int scaleAxis, boolean vertical)
    {
        return create(0, subtype, scaleAxis, vertical);
    }

    /** Subtype 1 plain, 0 stacked, 2 percent. */
    public static ReportDefinitionContext createLine(int subtype, int scaleAxis, boolean vertical)
    {
        return create(1, subtype, scaleAxis, vertical);
    }

    /** Subtype 0 stacked, 2 percent. */
    public static ReportDefinitionContext createArea(int subtype, int scaleAxis, boolean vertical)
    {
        return create(2, subtype, scaleAxis, vertical);
    }

    /** Subtype 1 plain, 0 stacked; riser type 1 lines, 2 filled. */
    public static ReportDefinitionContext createRadar(int subtype, int riserType)
    {
        ReportDefinitionContext type = create(3, subtype, 0, true);
        type.riserType = riserType;
        return type;
    }

    /** One pie, or several (multiple), sized by their totals (proportional). */
    public static ReportDefinitionContext createPie(boolean multiple, boolean proportional)
    {
        ReportDefinitionContext type = create(4, 0, 0, true);
        type.multiple = multiple;
        type.proportional = proportional;
        return type;
    }

    public static ReportDefinitionContext createDoughnut(boolean multiple, boolean proportional)
    {
        ReportDefinitionContext type = createPie(multiple, proportional);
        type.chartType = 5;
        return type;
    }

    /** Subtype 6 high-low, 7 high-low-open-close. */
    public static ReportDefinitionContext createStock(int subtype, int riserType)
    {
        ReportDefinitionContext type = create(6, subtype, 0, true);
        type.riserType = riserType;
        return type;
    }

    /** Riser type 3 bar, 4 pyramid, 5 octagon, 6 cut corners; 10 surface, 11 with sides, 12 honeycomb. */
    public static ReportDefinitionContext create3D(int riserType)
    {
        ReportDefinitionContext type = create(7, 0, 0, true);
        type.riserType = riserType;
        type.threeDimensional = true;
        return type;
    }

    public static ReportDefinitionContext createBubble()
    {
        return create(9, 0, 0, true);
    }

    public static ReportDefinitionContext createScatter()
    {
        return create(10, 0, 0, true);
    }

    public static ReportDefinitionContext createFunnel()
    {
        return create(11, 0, 0, true);
    }

    public static ReportDefinitionContext createGauge()
    {
        return create(12, 0, 0, true);
    }

    public static ReportDefinitionContext createHistogram()
    {
        return create(13, 0, 0, true);
    }

    public static ReportDefinitionContext createGantt()
    {
        return create(15, 0, 0, true);
    }

    /** The chart type that gives the perspective's graph type; the default for a graph type no chart type gives. */
    public static ReportDefinitionContext fromPerspective(Perspective perspective)
    {
        ReportDefinitionContext type = createDefault();
        int graphType = perspective.getGraphType();
        for (int i = 0; i < GRAPH_TYPES.length; i++)
        {
            int[] row = GRAPH_TYPES[i];
            if (row[0] == graphType)
            {
                type.chartType = row[1];
                type.subtype = row[2];
                type.riserType = row[3];
                type.axisCount = row[4];
                type.vertical = row[5] != 0;
                type.threeDimensional = row[6] != 0;
                type.multiple = row[7] != 0;
                type.proportional = row[8] != 0;
                break;
            }
        }
        type.useNumericScaleAxis = perspective.getUseNumericScaleAxis();
        type.usePGSDKTimeScaleAxis = perspective.getUsePGSDKTimeScaleAxis();
        return type;
    }

    /** The chart type a style's own graph type, graph option and 3D flag record (see toGraphType, toGraphOption). */
    public static ReportDefinitionContext fromChartStyle(ChartStyle2 style)
    {
        ReportDefinitionContext type = createDefault();
        type.chartType = style.chartTypeEnum.getValue();
        type.subtype = style.chartOption.getValue() & 0xFF;
        type.threeDimensional = style.threeD;
        return type;
    }

    /** The graph type setting: the chart type code. */
    public GraphType toGraphType()
    {
        return GraphType.fromValue(chartType);
    }

    /** The graph option setting: the subtype, with OPTION_DEPTH / OPTION_MARKERS added when the chart has them. */
    public GraphOption toGraphOption(boolean hasDepth, boolean hasMarkers)
    {
        int value = subtype;
        if (hasDepth)
        {
            value |= OPTION_DEPTH;
        }
        if (hasMarkers)
        {
            value |= OPTION_MARKERS;
        }
        return GraphOption.fromValue(value);
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
