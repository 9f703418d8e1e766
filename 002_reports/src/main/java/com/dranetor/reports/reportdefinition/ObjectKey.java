package com.dranetor.reports.reportdefinition;

/**
 * The key of a field a grid layout shows (GridLayout.getFieldKey): the field it stands for.
 */
public class ObjectKey
{
    private final FieldDefinition2 field;

    public ObjectKey(FieldDefinition2 field)
    {
        this.field = field;
    }

    public FieldDefinition2 getField()
    {
        return field;
    }
}
