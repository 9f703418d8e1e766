package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

/**
 * The options of a parameter field with its value range (ParameterFieldDefinition.createRangeSpec
 * builds one, applySpec reads it back). A choice parameter's spec carries hidden, maxEntries and
 * caseSensitive; every other spec carries rangeEnabled, required, allowsCustomInput, multiValue and
 * optional, a prompt's spec also whether discrete values are allowed. The options a spec does not
 * carry keep a parameter field's defaults.
 */
public class ParameterSpec
{
    private boolean rangeEnabled = false;
    private boolean required = false;
    private boolean allowsCustomInput = true;
    private boolean multiValue = false;
    private boolean optional = false;
    private boolean discrete = false;
    private boolean discreteGiven = false;
    private boolean hidden = false;
    private int maxEntries = 0;
    private boolean caseSensitive = true;
    private final ValueRange valueRange;

    private ParameterSpec(ValueRange valueRange)
    {
        this.valueRange = valueRange;
    }

    /** The spec of a choice parameter. */
    public static ParameterSpec create(boolean hidden, int maxEntries, boolean caseSensitive, ValueRange valueRange)
    {
        ParameterSpec spec = new ParameterSpec(valueRange);
        spec.hidden = hidden;
        spec.maxEntries = maxEntries;
        spec.caseSensitive = caseSensitive;
        return spec;
    }

    /**
     * The spec of the options a parameter's prompt offers: discrete values, ranges or both; a
     * parameter that allows discrete values is made discrete by its command.
     */
    public static ParameterSpec create(boolean disallowEditing, boolean allowMultipleValues, boolean discreteValues,
            boolean ranges, boolean discreteAndRanges, ValueRange valueRange)
    {
        ParameterSpec spec = createWithFlags(ranges || discreteAndRanges, false, !disallowEditing, allowMultipleValues, false, valueRange);
        return spec.withDiscrete(discreteValues || discreteAndRanges);
    }

    /** The spec carrying whether the parameter allows discrete values. */
    ParameterSpec withDiscrete(boolean discrete)
    {
        this.discrete = discrete;
        this.discreteGiven = true;
        return this;
    }

    public static ParameterSpec createWithFlags(boolean rangeEnabled, boolean required, boolean allowsCustomInput, boolean multiValue,
            boolean optional, ValueRange valueRange)
    {
        ParameterSpec spec = new ParameterSpec(valueRange);
        spec.rangeEnabled = rangeEnabled;
        spec.required = required;
        spec.allowsCustomInput = allowsCustomInput;
        spec.multiValue = multiValue;
        spec.optional = optional;
        return spec;
    }

    public boolean isRangeEnabled()
    {
        return rangeEnabled;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean allowsCustomInput()
    {
        return allowsCustomInput;
    }

    public boolean isMultiValue()
    {
        return multiValue;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public boolean isDiscrete()
    {
        return discrete;
    }

    /** Whether the spec carries isDiscrete (a spec without it keeps the parameter's own). */
    public boolean isDiscreteGiven()
    {
        return discreteGiven;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public int getMaxEntries()
    {
        return maxEntries;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public ValueRange getValueRange()
    {
        return valueRange;
    }

    /** The value type of the range (null without a range). */
    public ValueType getValueType()
    {
        return valueRange == null ? null : valueRange.getValueType();
    }
    // --- a spec with the parameter field's default options ---

    public static ParameterSpec create(ValueRange valueRange)
    {
        return new ParameterSpec(valueRange);
    }
}
