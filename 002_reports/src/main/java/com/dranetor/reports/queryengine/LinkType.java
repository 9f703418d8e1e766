package com.dranetor.reports.queryengine;

/** The comparison a link makes between its two fields. */
public final class LinkType
{
    public static final LinkType NONE = new LinkType("");
    public static final LinkType EQUAL = new LinkType("=");
    public static final LinkType NOT_EQUAL = new LinkType("<>");
    public static final LinkType LESS = new LinkType("<");
    public static final LinkType LESS_OR_EQUAL = new LinkType("<=");
    public static final LinkType GREATER = new LinkType(">");
    public static final LinkType GREATER_OR_EQUAL = new LinkType(">=");

    private final String operator;

    private LinkType(String operator)
    {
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
}
