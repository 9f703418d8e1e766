package com.dranetor.reports.reportdefinition;

/**
 * A report object whose content depends on the record (field values).
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class VariableObject extends ReportObject
{
    VariableObject(SectionContract section)
    {
        super(section);
    }

    /** The field whose value the object shows (= getFieldDefinition). */
    public FieldDefinition2 getField()
    {
        return getFieldDefinition();
    }

    /** Takes up the changed field: its formulas are pointed at the object again and cached state is dropped. */
    void refresh()
    {
        resetFormulas();
        clearState();
    }
}
