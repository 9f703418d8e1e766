// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.draw;

/** A node of a hit-test tree: the chart element drawn at a point. */
public class aj {
    private o element;

    aj(o element) {
        this.element = element;
    }

    public o b() {
        return this.element;
    }
}
