// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.converter;

/** Thrown when a chart template is in a format the converter does not know. */
public class az extends Exception {
    private static final long serialVersionUID = 1L;

    public az(String message) {
        super(message);
    }
}
