package com.dranetor.reports.reportdefinition;

public class FieldReferenceParser
{
    /**
     * The reference of a database field from its text: the field's full name (Table.Field), with or
     * without the braces of its formula form.
     */
    public static FieldReference parse(String text)
    {
        String name = text;
        if (name.length() >= 2 && name.startsWith("{") && name.endsWith("}"))
            name = name.substring(1, name.length() - 1);
        return new DatabaseFieldReference(name);
    }

    /** Identifies a database field by its full name (case ignored, as the field manager looks it up). */
    static final class DatabaseFieldReference extends FieldReference.Named
    {
        DatabaseFieldReference(String name)
        {
            super(name);
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            return fields.findDatabaseField(name);
        }

        ObjectKind getTypeCode()
        {
            return ObjectKind.DATABASE;
        }
    }
}
