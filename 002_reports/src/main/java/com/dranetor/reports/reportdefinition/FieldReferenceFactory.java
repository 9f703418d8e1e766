package com.dranetor.reports.reportdefinition;

public class FieldReferenceFactory
{
    /** The reference of the group name field of that group. */
    public static FieldReference create(GroupType groupType, int groupIndex)
    {
        return GroupNameFieldReference.create(groupType, groupIndex);
    }
}
