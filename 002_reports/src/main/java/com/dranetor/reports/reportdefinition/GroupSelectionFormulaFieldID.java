package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Class representing the 'group selection' field
 */
public class GroupSelectionFormulaFieldID extends FormulaFieldID
{
	// singleton instance
	private static final GroupSelectionFormulaFieldID INSTANCE = new GroupSelectionFormulaFieldID();
	
	/**
	 * The constructor is private, so getInstance is the only way to obtain this ID and every
	 * caller shares one instance.
	 */
	private GroupSelectionFormulaFieldID()
	{
	}
	
	public String toString()
	{
		return "GroupSelectionFormulaFieldID";
	}
	
	public static GroupSelectionFormulaFieldID getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Resolve the field reference against the given list of fields.
	 * Return the 'group selection' field.
	 */
	public FieldDefinition2 resolveField(ReadContext fields)
	{
		// The read context's field list is not searched; the report definition's group selection
		// field is returned.
		return fields.getReportDefinition().getGroupSelectionField();
	}

    /** Stored form (FieldReference.write/read): the kind, then the formula type code. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeShort(FieldDefinition.FormulaType.GROUP_SELECTION_CODE);
    }
}
