package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * A change in a data definition: what it is about, the positions involved (-1: none) and the
 * changed object.
 */
public class DataDefControllerEvent extends EventObject
{
    private final DataDefEventType eventType;
    private final int index;
    private final int oldIndex;
    private final Object object;

    public DataDefControllerEvent(Object source, DataDefEventType eventType, int index, int oldIndex, Object object)
    {
        super(source);
        this.eventType = eventType;
        this.index = index;
        this.oldIndex = oldIndex;
        this.object = object;
    }

    public DataDefEventType getEventType()
    {
        return eventType;
    }

    public int getIndex()
    {
        return index;
    }

    public int getOldIndex()
    {
        return oldIndex;
    }

    public Object getObject()
    {
        return object;
    }
}
