// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.draw;

import java.awt.Color;

/** A chart element (title, axis, series, frame ...) and its display settings. */
public class o {
    private int objectType;
    private int series;
    private int group;
    public boolean display = true;
    public Color fillColor;
    public String fontName = "Arial";
    public int fontSizeInPoints = 10;
    public int fontStyle;
    public boolean strikethrough;
    public double scaleMin;
    public double scaleMax;
    public boolean scaleMinAuto = true;
    public boolean scaleMaxAuto = true;
    public int placePosition;
    public int placeResize;
    public int topInset;
    public int bottomInset;
    public int leftInset;
    public int rightInset;
    public float lineWidth = 1f;
    public int seriesType;

    public o(int objectType, int series, int group) {
        this.objectType = objectType;
        this.series = series;
        this.group = group;
    }

    /** A copy of another element's type and indices. */
    public o(o other) {
        this(other.objectType, other.series, other.group);
    }

    /** The element's object type. */
    public int i() {
        return this.objectType;
    }

    /** The series index. */
    public int int_() {
        return this.series;
    }

    /** The group index. */
    public int e() {
        return this.group;
    }

    public void for_(int series) {
        this.series = series;
    }

    public void if_(int group) {
        this.group = group;
    }
}
