package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The reference to a custom function by its name.
 */
public class CustomFunctionFieldID extends FormulaFieldID
{
    private final String name;

    private CustomFunctionFieldID(String name)
    {
        this.name = name;
    }

    public static CustomFunctionFieldID forName(String name)
    {
        return new CustomFunctionFieldID(name);
    }

    /** Custom functions are kept by the field manager; other fields have none. */
    public FieldDefinition2 resolveField(ReadContext fields)
    {
        return fields instanceof FieldManager ? ((FieldManager)fields).findCustomFunction(name) : null;
    }

    public boolean equals(Object other)
    {
        return other instanceof CustomFunctionFieldID && ((CustomFunctionFieldID)other).name.equalsIgnoreCase(name);
    }

    public int hashCode()
    {
        int hash = 0;
        for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i)))
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.codePointAt(i)));
        return hash;
    }

    public String toString()
    {
        return "CustomFunctionFieldID(" + name + ")";
    }

    /** Stored form (FieldReference.write/read): the kind, then the formula type code and the name. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeShort(FieldDefinition.FormulaType.CUSTOM_FUNCTION_CODE);
        writer.writeString(name);
    }
}
