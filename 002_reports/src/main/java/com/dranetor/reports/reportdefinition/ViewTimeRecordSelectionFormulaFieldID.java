package com.dranetor.reports.reportdefinition;

/**
 * A single shared instance. Use getInstance, because the constructor is private.
 */
public class ViewTimeRecordSelectionFormulaFieldID extends FormulaFieldID
{

    private ViewTimeRecordSelectionFormulaFieldID()
    {
    }

    public String toString()
    {
        return "ViewTimeRecordSelectionFormulaFieldID";
    }

    public static ViewTimeRecordSelectionFormulaFieldID getInstance()
    {
        return instance;
    }

    /**
     * Resolves against the report definition in the given context each time it is called.
     */
    public FieldDefinition2 resolveField(ReadContext context)
    {
        return context.getReportDefinition().getViewTimeRecordSelectionFormula();
    }

    private static final ViewTimeRecordSelectionFormulaFieldID instance = new ViewTimeRecordSelectionFormulaFieldID();

}
