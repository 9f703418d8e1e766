/*
 * Refers to a parameter field by its name alone, resolves it through
 * ReadContext.findParameterField and writes only the name when stored; equality and hashing ignore
 * letter case.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The reference to a parameter field by its name.
 */
public class ParameterID extends FieldReference
{
    private final String name;

    ParameterID(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public FieldDefinition2 resolveField(ReadContext fields)
    {
        return fields.findParameterField(name);
    }

    public boolean equals(Object other)
    {
        // Names match ignoring case, so "Region" equals "REGION".
        return other instanceof ParameterID && ((ParameterID)other).name.equalsIgnoreCase(name);
    }

    public int hashCode()
    {
        int hash = 0;
        // Steps by code point and folds each one to upper and then lower case, so names equal
        // under equals, such as "Region" and "REGION", hash alike.
        for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i)))
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.codePointAt(i)));
        return hash;
    }

    public String toString()
    {
        return "ParameterID(" + name + ")";
    }

    /** Stored form (FieldReference.write/read): the kind, then the name. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.PARAMETER;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeString(name);
    }
}
