package com.dranetor.reports.queryengine;

/** State and settings of one query. */
public class QueryInfo
{
    /** set once the query has run */
    public boolean executed;
    /** read all records at once instead of forward as needed */
    public boolean fetchAll;
    /** SELECT DISTINCT */
    public boolean distinct;
    private final QuerySettings settings = new QuerySettings();

    public QuerySettings getSettings()
    {
        return this.settings;
    }

    /** Options of the data interface the query is for. */
    public static class QuerySettings
    {
        private Object options;

        public void setOptions(Object options)
        {
            this.options = options;
        }

        public Object getOptions()
        {
            return this.options;
        }
    }
}
