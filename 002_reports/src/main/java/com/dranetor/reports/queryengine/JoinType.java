package com.dranetor.reports.queryengine;

/** How two linked tables are joined. */
public final class JoinType implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final JoinType UNKNOWN = new JoinType("");
    public static final JoinType INNER = new JoinType("INNER JOIN");
    public static final JoinType LEFT_OUTER = new JoinType("LEFT OUTER JOIN");
    public static final JoinType RIGHT_OUTER = new JoinType("RIGHT OUTER JOIN");
    public static final JoinType FULL_OUTER = new JoinType("FULL OUTER JOIN");

    private final String sql;

    private final int index;

    private JoinType(String sql)
    {
        this.index = ALL.size();
        ALL.add(this);
        this.sql = sql;
    }

    /** The SQL keywords of the join; empty for UNKNOWN. */
    String getSql()
    {
        return this.sql;
    }

    public String toString()
    {
        return this.sql;
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
