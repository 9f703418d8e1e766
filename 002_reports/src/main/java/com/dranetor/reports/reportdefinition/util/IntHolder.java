package com.dranetor.reports.reportdefinition.util;

/** An int passed by reference (an old value handed to change listeners). */
public class IntHolder
{
    public int value;

    public IntHolder(int value)
    {
        this.value = value;
    }
}
