package com.dranetor.reports.reportdefinition;

/**
 * FormulaFieldID subtype for maintaining the group search formula.
 */
public class GroupSearchFormulaFieldID extends FormulaFieldID
{

    /**
     * Private so that the shared instance below is the only one. Callers use getInstance.
     */
    private GroupSearchFormulaFieldID()
    {
    }

    public String toString()
    {
        return "GroupSearchFormulaFieldID";
    }

    public static GroupSearchFormulaFieldID getInstance()
    {
        return instance;
    }

    /**
     * Do the work of getting the group search formula field.
     * 
     * @param readContext
     */
    public FieldDefinition resolveField(ReadContext readContext)
    {
        // readContext must be non-null.
        return readContext.getDataDefinition().getGroupSearchFormula();
    }

    private static final GroupSearchFormulaFieldID instance = new GroupSearchFormulaFieldID();

}
