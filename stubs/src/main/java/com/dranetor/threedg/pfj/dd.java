// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

/** The virtual coordinate mapping of a chart; the stand-in's chart coordinates are device coordinates. */
public class dd {
    /** Device x to chart x. */
    public int for_(int x) {
        return x;
    }

    /** Device y to chart y. */
    public int a(int y) {
        return y;
    }
}
