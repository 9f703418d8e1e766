// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.resources;

import java.util.Locale;

/** The renderer's localized strings. The stand-in has none and hands back the key. */
public class ChartingResources {
    public static String loadString(Locale locale, String key) {
        return key;
    }
}
