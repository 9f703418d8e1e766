package com.dranetor.reports.reportdefinition;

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
}
