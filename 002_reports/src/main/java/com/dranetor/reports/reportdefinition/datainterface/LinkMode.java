package com.dranetor.reports.reportdefinition.datainterface;

/** How the data interface connects its tables (NORMAL: with the logon the connection holds). */
public final class LinkMode
{
    public static final LinkMode NORMAL = new LinkMode();

    private LinkMode()
    {
    }
}
