package com.dranetor.reports.reportdefinition;

/**
 * A report object whose size can change with its content (can grow).
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class VariableSizeObject extends ReportObject
{
    VariableSizeObject(SectionContract section)
    {
        super(section);
    }

    /** The size depends on a condition: the can-grow (expand) property has a valid formula. */
    public boolean isSizeConditional()
    {
        return !ReportFormula.isNullOrInvalid(getObjectProperties().getExpandFormula());
    }
}
