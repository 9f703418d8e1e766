package com.dranetor.reports.queryengine;

/** The operator of a table join; the codes are single bit flags. */
public enum JoinOperator
{
    INNER(1),
    LEFT_OUTER(2),
    RIGHT_OUTER(4),
    FULL_OUTER(8),
    UNION(16),
    CROSS(32),
    PARALLEL(64),
    SERIES(128),
    PRODUCT(256),
    TABLE_RELATION(512);

    private final int code;

    private JoinOperator(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static JoinOperator fromCode(int code)
    {
        for (JoinOperator value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
