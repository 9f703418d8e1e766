// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

/** Formats the numbers of a chart: keeps the number format set for each axis and target. */
public class TTFNumberFormatCallback implements Cloneable {
    private final java.util.Map<String, bs> formats = new java.util.HashMap<String, bs>();

    public void setNumberFormatOptions(bs format, int axis, int target) {
        this.formats.put(axis + "/" + target, format);
    }

    public Object clone() {
        TTFNumberFormatCallback copy = new TTFNumberFormatCallback();
        copy.formats.putAll(this.formats);
        return copy;
    }
}
