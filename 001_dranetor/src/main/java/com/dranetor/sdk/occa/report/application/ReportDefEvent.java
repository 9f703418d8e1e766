package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * A change in a report definition: what it is about and the changed object.
 */
public class ReportDefEvent extends EventObject
{
    private final ReportDefEventKind kind;
    private final Object object;

    public ReportDefEvent(Object source, ReportDefEventKind kind, Object object)
    {
        super(source);
        this.kind = kind;
        this.object = object;
    }

    public ReportDefEventKind getKind()
    {
        return kind;
    }

    public Object getObject()
    {
        return object;
    }
}
