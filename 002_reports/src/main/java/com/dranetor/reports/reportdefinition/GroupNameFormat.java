package com.dranetor.reports.reportdefinition;

/**
 * How a group's name is made, stored as a 16-bit code with the group options. defaultFormat (0): the
 * group's value formatted as its type; useConditionField (1): the value of the group's name field.
 * Other stored codes are kept as they were read, so a report written back keeps them.
 */
public final class GroupNameFormat
{
    public static final GroupNameFormat defaultFormat = new GroupNameFormat(0);

    public static final GroupNameFormat useConditionField = new GroupNameFormat(1);

    private final int value;

    private GroupNameFormat(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static GroupNameFormat fromValue(int value)
    {
        if (value == defaultFormat.value)
            return defaultFormat;
        if (value == useConditionField.value)
            return useConditionField;
        return new GroupNameFormat(value);
    }

    public boolean equals(Object other)
    {
        return other instanceof GroupNameFormat && ((GroupNameFormat) other).value == value;
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
