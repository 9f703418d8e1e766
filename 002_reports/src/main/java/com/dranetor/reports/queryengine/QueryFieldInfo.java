/*
 * Immutable record of one parameter as the database describes it: its name, lookup key,
 * description, value type and three flags. The constructor fixes all of them without checks, so
 * any object value may be null, exactly as it was passed.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** What the database says about a parameter of a command or stored procedure. */
public class QueryFieldInfo
{
    private final String fieldName;
    private final String fieldKey;
    private final String description;
    private final ValueType valueType;
    private final boolean multiValue;
    private final boolean required;
    private final boolean nullable;

    /**
     * The three booleans follow the value type in the order multi-value, required, nullable.
     * Swapping two of them still compiles but mixes up the flags.
     */
    public QueryFieldInfo(String fieldName, String fieldKey, String description, ValueType valueType, boolean multiValue, boolean required, boolean nullable)
    {
        this.fieldName = fieldName;
        this.fieldKey = fieldKey;
        this.description = description;
        this.valueType = valueType;
        this.multiValue = multiValue;
        this.required = required;
        this.nullable = nullable;
    }

    public String getFieldName()
    {
        return this.fieldName;
    }

    /** The name the report's parameter field is found by. */
    public String getFieldKey()
    {
        return this.fieldKey;
    }

    public String getDescription()
    {
        return this.description;
    }

    public ValueType getValueType()
    {
        return this.valueType;
    }

    public boolean isMultiValue()
    {
        return this.multiValue;
    }

    public boolean isRequired()
    {
        return this.required;
    }

    public boolean isNullable()
    {
        return this.nullable;
    }
}
