package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * A change of a rowset controller's data, such as a refresh.
 */
public class RowsetEvent extends EventObject
{
    private final GroupChangeType changeType;

    public RowsetEvent(RowsetController source, GroupChangeType changeType)
    {
        super(source);
        this.changeType = changeType;
    }

    public GroupChangeType getChangeType()
    {
        return changeType;
    }
}
