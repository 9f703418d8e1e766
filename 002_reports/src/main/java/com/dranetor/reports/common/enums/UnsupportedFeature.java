package com.dranetor.reports.common.enums;

/** A report feature the client SDK does not support. */
public enum UnsupportedFeature
{
    VB_SYNTAX_FORMULAS(0),
    SQL_EXPRESSION_FIELDS(1),
    READ_ONLY_OBJECTS(2),
    LOCKED_SIZE_POSITION(3),
    CHART_TEXTURES_AND_PICTURES(4),
    CROSS_TAB_OR_GROUP_CHARTS(5),
    DATA(6),
    GEOGRAPHIC_MAPS(7),
    OLE_OBJECTS(8),
    SUBREPORT_REIMPORT(9),
    ALERTS(10),
    DYNAMIC_CASCADING_PROMPTS(11),
    ORIGINAL_ORDER_GROUPING(12),
    COMMAND_TABLES(13),
    REPOSITORY_OBJECTS(14),
    TEXT_OBJECTS(15),
    READ_ONLY_REPORT(16);
    private final int code;

    private UnsupportedFeature(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static UnsupportedFeature fromCode(int code)
    {
        for (UnsupportedFeature value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
