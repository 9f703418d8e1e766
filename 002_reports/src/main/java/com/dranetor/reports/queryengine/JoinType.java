package com.dranetor.reports.queryengine;

/** How two linked tables are joined. */
public final class JoinType
{
    public static final JoinType UNKNOWN = new JoinType("");
    public static final JoinType INNER = new JoinType("INNER JOIN");
    public static final JoinType LEFT_OUTER = new JoinType("LEFT OUTER JOIN");
    public static final JoinType RIGHT_OUTER = new JoinType("RIGHT OUTER JOIN");
    public static final JoinType FULL_OUTER = new JoinType("FULL OUTER JOIN");

    private final String sql;

    private JoinType(String sql)
    {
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
}
