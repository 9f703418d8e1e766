package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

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


    /** Stored form (FieldReference.write/read): the kind, then the formula type code. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeShort(FieldDefinition.FormulaType.GROUP_SEARCH_CODE);
    }
}
