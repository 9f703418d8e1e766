package com.dranetor.reports.queryengine;

/** The kind of schema information a table has (TableSchema.getSchemaKind()); EMPTY when there is none. */
public final class PageFooterSection
{
    public static final PageFooterSection EMPTY = new PageFooterSection();
    public static final PageFooterSection COLUMNS = new PageFooterSection();

    private PageFooterSection()
    {
    }
}
