package com.dranetor.reports.queryengine;

/** The comparison a link makes between its two fields. */
public final class LinkType implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final LinkType NONE = new LinkType("");
    public static final LinkType EQUAL = new LinkType("=");
    public static final LinkType NOT_EQUAL = new LinkType("<>");
    public static final LinkType LESS = new LinkType("<");
    public static final LinkType LESS_OR_EQUAL = new LinkType("<=");
    public static final LinkType GREATER = new LinkType(">");
    public static final LinkType GREATER_OR_EQUAL = new LinkType(">=");

    private final String operator;

    private final int index;

    private LinkType(String operator)
    {
        this.index = ALL.size();
        ALL.add(this);
        this.operator = operator;
    }

    /** The SQL comparison operator; empty for NONE. */
    String getOperator()
    {
        return this.operator;
    }

    public String toString()
    {
        return this.operator;
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
