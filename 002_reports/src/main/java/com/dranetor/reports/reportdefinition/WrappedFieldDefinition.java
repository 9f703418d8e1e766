package com.dranetor.reports.reportdefinition;

/**
 * A formula or SQL expression field as a cross-tab hands it out: a copy of the field's state that
 * stands for the field (its reference and kind are the wrapped field's).
 */
public class WrappedFieldDefinition extends FieldDefinition2
{
    private final FieldDefinition2 wrapped;

    public WrappedFieldDefinition(FieldDefinition2 wrapped)
    {
        super(wrapped);
        this.wrapped = wrapped;
    }

    public FieldReference getID()
    {
        return wrapped.getID();
    }

    public ObjectKind getFieldKind()
    {
        return wrapped.getFieldKind();
    }
}
