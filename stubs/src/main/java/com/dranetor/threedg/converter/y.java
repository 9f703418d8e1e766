// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.converter;

import com.dranetor.threedg.pfj.Perspective;
import com.dranetor.threedg.pfj.dv;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads a chart template that the template writer (pfj.i.i) wrote back into a chart; an empty template changes nothing. */
public class y {
    public static void a(DataInputStream in, Perspective chart) throws dv, az, IOException {
        if (in.available() > 0)
            chart.readTemplate(in);
    }
}
