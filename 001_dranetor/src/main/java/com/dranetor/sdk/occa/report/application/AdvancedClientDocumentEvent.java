package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * A change of a kind of document content, with its old and new value where known, and the
 * subreport it happened in (null for the main report).
 */
public class AdvancedClientDocumentEvent extends EventObject
{
    private final ClientDocumentChangeType changeType;
    private final Object oldValue;
    private final Object newValue;
    private final String subreportName;

    public AdvancedClientDocumentEvent(Object source, ClientDocumentChangeType changeType, Object oldValue, Object newValue, String subreportName)
    {
        super(source);
        this.changeType = changeType;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.subreportName = subreportName;
    }

    public ClientDocumentChangeType getChangeType()
    {
        return changeType;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    public String getSubreportName()
    {
        return subreportName;
    }
}
