// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

/** A chart type number and what kind of chart it is. The stand-in knows no catalogue of types. */
public class JGraphType {
    private final int type;

    private JGraphType(int type) {
        this.type = type;
    }

    public static JGraphType getJGraphType(int type) {
        return new JGraphType(type);
    }

    /** 0 unknown, 1 horizontal, 2 vertical. */
    public int getOrientation() {
        return 0;
    }

    public boolean isGanttType() {
        return false;
    }

    public boolean isGaugeType() {
        return false;
    }

    public boolean isPieType() {
        return false;
    }

    public boolean isFunnelType() {
        return false;
    }
}
