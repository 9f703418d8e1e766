package com.dranetor.sdk.occa.report.application;

/**
 * What a data definition controller event is about. MODIFIED is the name some callers use for formulaChanged.
 */
public final class DataDefEventType
{
    public static final DataDefEventType FIELD = new DataDefEventType(0);
    public static final DataDefEventType resultField = new DataDefEventType(1);
    public static final DataDefEventType group = new DataDefEventType(2);
    public static final DataDefEventType formulaChanged = new DataDefEventType(3);
    public static final DataDefEventType NON_DATA = new DataDefEventType(4);
    public static final DataDefEventType MODIFIED = formulaChanged;

    private final int value;

    private DataDefEventType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
