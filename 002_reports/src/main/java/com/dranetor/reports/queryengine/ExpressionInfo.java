package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** The result type and size in bytes of an SQL expression. */
public class ExpressionInfo
{
    public ValueType valueType;
    public int size;
}
