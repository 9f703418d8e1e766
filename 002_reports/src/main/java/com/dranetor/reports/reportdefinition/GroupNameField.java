package com.dranetor.reports.reportdefinition;

/**
 * A group name field as the callers that write and wrap fields see it (GroupNameField2 is the
 * field): a field whose value comes from its group's name formula (the source field).
 */
public abstract class GroupNameField extends FieldDefinition2
{
    GroupNameField(FieldManagerBase dataDefinition)
    {
        super(dataDefinition);
    }

    public abstract ReportFormula getSourceField();

    public boolean isGroupNameField()
    {
        return true;
    }
}
