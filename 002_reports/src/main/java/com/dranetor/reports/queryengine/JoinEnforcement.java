package com.dranetor.reports.queryengine;

/** Which side of a table join is enforced; the codes are single bit flags. */
public enum JoinEnforcement
{
    NOT_ENFORCED(1),
    FROM(2),
    TO(4),
    BOTH(8);

    private final int code;

    private JoinEnforcement(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static JoinEnforcement fromCode(int code)
    {
        for (JoinEnforcement value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
