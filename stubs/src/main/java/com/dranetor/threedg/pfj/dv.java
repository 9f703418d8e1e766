// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

/** Thrown when a chart template cannot be read or written. */
public class dv extends Exception {
    private static final long serialVersionUID = 1L;

    public dv(String message) {
        super(message);
    }
}
