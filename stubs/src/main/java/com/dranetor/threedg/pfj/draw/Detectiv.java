// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.draw;

import com.dranetor.threedg.pfj.dd;

/** What a chart drawing left where, for hit tests. The stand-in draws nothing, so it holds nothing. */
public class Detectiv {
    /** The element drawn at (x, y): none, since the stand-in draws nothing. */
    public aj findNodeOf(int x, int y, dd vc) {
        return null;
    }
}
