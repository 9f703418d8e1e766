package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * A style value of a conditional format rule (NotNullFormulaField's primary and alternate
 * styles): the value the rule's formula stands for.
 */
public class StyleValues
{
    private final FieldValue value;

    private StyleValues(FieldValue value)
    {
        this.value = value;
    }

    /** The style of the given value. */
    public static StyleValues fromValue(FieldValue value)
    {
        return new StyleValues(value);
    }

    /** The style of the type's default value (FieldValue.create). */
    public static StyleValues defaultFor(ValueType type)
    {
        return new StyleValues(FieldValue.create(type));
    }

    public FieldValue getValue()
    {
        return this.value;
    }

    /** The (normalized) type of the value; null for a style without a value. */
    public ValueType getValueType()
    {
        return this.value == null ? null : this.value.getValueType().normalize();
    }
}
