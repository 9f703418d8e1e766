package com.dranetor.reports.reportdefinition;

/**
 * Where a parameter's default values come from: the default source, whether they are filtered and,
 * for string values, the report's data source.
 */
public class ValueSourceInfo
{
    private final DefaultSourceType defaultSource;
    private final boolean filtered;
    private final DataSource dataSource;

    private ValueSourceInfo(DefaultSourceType defaultSource, boolean filtered, DataSource dataSource)
    {
        this.defaultSource = defaultSource;
        this.filtered = filtered;
        this.dataSource = dataSource;
    }

    public static ValueSourceInfo create(DefaultSourceType defaultSource, boolean filtered)
    {
        return new ValueSourceInfo(defaultSource, filtered, null);
    }

    public static ValueSourceInfo create(DefaultSourceType defaultSource, boolean filtered, DataSource dataSource)
    {
        return new ValueSourceInfo(defaultSource, filtered, dataSource);
    }

    public DefaultSourceType getDefaultSource()
    {
        return defaultSource;
    }

    public boolean isFiltered()
    {
        return filtered;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }
}
