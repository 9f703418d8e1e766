package com.dranetor.reports.queryengine;

/** The kind of schema information a table has (TableSchema.getSchemaKind()); EMPTY when there is none. */
public final class PageFooterSection implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final PageFooterSection EMPTY = new PageFooterSection();
    public static final PageFooterSection COLUMNS = new PageFooterSection();

    private final int index;

    private PageFooterSection()
    {
        this.index = ALL.size();
        ALL.add(this);
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
