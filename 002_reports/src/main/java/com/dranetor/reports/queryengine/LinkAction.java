package com.dranetor.reports.queryengine;

/** When the links between tables are checked against the database. */
public final class LinkAction implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final LinkAction NEVER = new LinkAction();
    public static final LinkAction ALWAYS = new LinkAction();

    private final int index;

    private LinkAction()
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
