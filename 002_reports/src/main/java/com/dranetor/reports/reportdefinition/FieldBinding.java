package com.dranetor.reports.reportdefinition;

/**
 * Keeps track of a field of a report (main report or subreport) across undo and redo: it holds the
 * field's reference, so the field is found again in its field context after it was replaced.
 */
public class FieldBinding
{
    private ReadContext context;
    private FieldReference reference;

    private FieldBinding(ReadContext context)
    {
        this.context = context;
    }

    /** A binding of a field of the given field context of the document (not bound to a field yet). */
    public static FieldBinding create(ReportDocument document, ReadContext context)
    {
        return new FieldBinding(context);
    }

    /**
     * The field the binding stands for. A field given (the one now at the bound place) becomes the
     * bound field; with null the bound field is looked up again by its reference (null if unbound).
     */
    public FieldDefinition2 resolve(FieldDefinition2 field)
    {
        if (field != null)
        {
            reference = field.getID();
            return field;
        }
        return reference == null || context == null ? null : context.findField(reference);
    }

    public boolean isBound()
    {
        return context != null && reference != null;
    }

    /** Drops the field and its context; the binding is unbound afterwards. */
    public void release()
    {
        context = null;
        reference = null;
    }
}
