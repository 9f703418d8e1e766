// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj.i;

import com.dranetor.threedg.pfj.Perspective;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes a chart template: the chart's settings, texts and element settings (Perspective.writeTemplate). */
public class i {
    public static void a(Perspective chart, int flags, boolean whole, DataOutputStream out, boolean compressed) throws IOException {
        chart.writeTemplate(out);
    }
}
