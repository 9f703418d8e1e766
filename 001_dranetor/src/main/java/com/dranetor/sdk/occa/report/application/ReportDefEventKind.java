/*
 * Stands for the two kinds of report definition event, each with a fixed number; the private
 * constructor keeps these two constants the only instances.
 */
package com.dranetor.sdk.occa.report.application;

/**
 * What a report definition controller event is about.
 */
public final class ReportDefEventKind
{
    public static final ReportDefEventKind reportObject = new ReportDefEventKind(0);
    public static final ReportDefEventKind reportStyle = new ReportDefEventKind(1);

    private final int value;

    private ReportDefEventKind(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
