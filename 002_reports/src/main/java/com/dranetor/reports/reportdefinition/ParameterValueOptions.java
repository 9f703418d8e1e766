package com.dranetor.reports.reportdefinition;

/**
 * How a parameter takes its values (ReportDefinition.addParameter/modifyParameter): as ranges,
 * with values typed in besides the pick list, several at once. ParameterFieldDefinition.setValueOptions
 * applies them to the field's flags of the same names.
 */
public class ParameterValueOptions
{
    private final boolean rangeEnabled;
    private final boolean allowsCustomInput;
    private final boolean multiValue;

    public ParameterValueOptions(boolean rangeEnabled, boolean allowsCustomInput, boolean multiValue)
    {
        this.rangeEnabled = rangeEnabled;
        this.allowsCustomInput = allowsCustomInput;
        this.multiValue = multiValue;
    }

    public boolean isRangeEnabled()
    {
        return rangeEnabled;
    }

    public boolean allowsCustomInput()
    {
        return allowsCustomInput;
    }

    public boolean isMultiValue()
    {
        return multiValue;
    }
}
