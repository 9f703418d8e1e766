// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.draw;

import com.dranetor.threedg.pfj.dd;

/**
 * What a chart drawing left where, for hit tests. The stand-in's plain layout: the plot area is the
 * whole chart, split from left to right into even strips, one per data point, in order (group by
 * group, each group's series in turn).
 */
public class Detectiv {
    private final int width;
    private final int height;
    private final int series;
    private final int groups;

    public Detectiv(int width, int height, int series, int groups) {
        this.width = width;
        this.height = height;
        this.series = series;
        this.groups = groups;
    }

    /** The data point drawn at (x, y); null outside the plot area or when the chart has no data. */
    public aj findNodeOf(int x, int y, dd vc) {
        int points = this.series * this.groups;
        if (points <= 0 || x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return null;
        }
        int point = (int) ((long) x * points / this.width);
        return new aj(new o(0, point % this.series, point / this.series));
    }
}
