package com.dranetor.reports.dataengine;

/** How a saved data source is stored: 1 a standard data source, 2 a nested section cursor. */
final class DataSourceKind
{
    static final DataSourceKind STANDARD = new DataSourceKind(1);
    static final DataSourceKind NESTED = new DataSourceKind(2);

    private final int value;

    private DataSourceKind(int value)
    {
        this.value = value;
    }

    /** Unknown codes give a kind of their own, which no reader handles. */
    static DataSourceKind fromValue(int value)
    {
        return value == 1 ? STANDARD : (value == 2 ? NESTED : new DataSourceKind(value));
    }

    int value()
    {
        return this.value;
    }
}
