package com.dranetor.reports.reportdefinition;

/**
 * A field the formatted output names by its index in the format state (FormatterState.addIndexedObject):
 * the record written for it holds the field's kind and name.
 */
public class IndexedObject
{
    private final FieldDefinition2 field;

    public IndexedObject(FieldDefinition2 field)
    {
        this.field = field;
    }

    public FieldDefinition2 getField()
    {
        return field;
    }

    /** The kind of the wrapped field. */
    public ObjectKind getType()
    {
        return field.getFieldKind();
    }

    /** The name of the wrapped field. */
    public String getName()
    {
        return field.getName();
    }

    /** The same field is indexed once (FormatterState keeps the list free of equal entries). */
    public boolean equals(Object other)
    {
        return other instanceof IndexedObject && ((IndexedObject) other).field == field;
    }

    public int hashCode()
    {
        return System.identityHashCode(field);
    }
}
