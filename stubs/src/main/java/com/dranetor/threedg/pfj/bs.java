// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

/** Number format options handed to the renderer: kind, decimals, symbols and scaling. */
public class bs {
    public int c;
    public int w;
    public int p;
    public int goto_;
    public double int_ = 1.0;
    public char[] byte_ = new char[0];
    public char[] do_ = new char[0];
    public char[] e = new char[2];
    public char[] f = new char[2];
    public char[] j = new char[2];
    public char[] k = new char[2];
    public char[] z = new char[2];
}
