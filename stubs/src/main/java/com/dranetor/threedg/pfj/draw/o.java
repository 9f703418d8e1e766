// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.draw;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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

    /** Writes the element's type, indices and settings into a chart template. */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(objectType);
        out.writeInt(series);
        out.writeInt(group);
        out.writeBoolean(display);
        out.writeBoolean(fillColor != null);
        if (fillColor != null)
            out.writeInt(fillColor.getRGB());
        out.writeUTF(fontName == null ? "" : fontName);
        out.writeInt(fontSizeInPoints);
        out.writeInt(fontStyle);
        out.writeBoolean(strikethrough);
        out.writeDouble(scaleMin);
        out.writeDouble(scaleMax);
        out.writeBoolean(scaleMinAuto);
        out.writeBoolean(scaleMaxAuto);
        int[] numbers = { placePosition, placeResize, topInset, bottomInset, leftInset, rightInset, seriesType };
        for (int n = 0; n < numbers.length; n++)
            out.writeInt(numbers[n]);
        out.writeFloat(lineWidth);
    }

    /** An element as write wrote it. */
    public static o read(DataInputStream in) throws IOException {
        o element = new o(in.readInt(), in.readInt(), in.readInt());
        element.display = in.readBoolean();
        element.fillColor = in.readBoolean() ? new Color(in.readInt(), true) : null;
        element.fontName = in.readUTF();
        element.fontSizeInPoints = in.readInt();
        element.fontStyle = in.readInt();
        element.strikethrough = in.readBoolean();
        element.scaleMin = in.readDouble();
        element.scaleMax = in.readDouble();
        element.scaleMinAuto = in.readBoolean();
        element.scaleMaxAuto = in.readBoolean();
        element.placePosition = in.readInt();
        element.placeResize = in.readInt();
        element.topInset = in.readInt();
        element.bottomInset = in.readInt();
        element.leftInset = in.readInt();
        element.rightInset = in.readInt();
        element.seriesType = in.readInt();
        element.lineWidth = in.readFloat();
        return element;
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
