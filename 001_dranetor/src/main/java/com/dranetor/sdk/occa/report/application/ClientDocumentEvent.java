package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * A change to a client document, naming the part that changes ("ReportOptions", "locale", ...);
 * null names none, as for saves.
 */
public class ClientDocumentEvent extends EventObject
{
    private final String propertyName;

    public ClientDocumentEvent(Object source, String propertyName)
    {
        super(source);
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }
}
