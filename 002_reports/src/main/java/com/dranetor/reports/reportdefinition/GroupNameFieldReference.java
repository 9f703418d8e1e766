/*
 * Names a group name field by its group type and group index, and resolves it through the field
 * manager's lookup. Two references are equal when their group types are the same instance and
 * their indexes match, and hashCode uses the same two values. applyTo writes the type's value as a
 * short, then the index as an int.
 */
package com.dranetor.reports.reportdefinition;

/** The reference of a group name field: its group type and group index. */
public class GroupNameFieldReference extends FieldReference
{
    private final GroupType groupType;
    private final int groupIndex;

    GroupNameFieldReference(GroupType groupType, int groupIndex)
    {
        this.groupType = groupType;
        this.groupIndex = groupIndex;
    }

    public static GroupNameFieldReference create(GroupType groupType, int groupIndex)
    {
        return new GroupNameFieldReference(groupType, groupIndex);
    }

    public FieldDefinition2 resolveField(ReadContext fields)
    {
        // The read context must be a FieldManagerBase, or this cast throws ClassCastException.
        return ((FieldManagerBase) fields).findGroupNameField(groupType, groupIndex);
    }

    ObjectKind getTypeCode()
    {
        return ObjectKind.GROUP_NAME;
    }

    public void applyTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        writer.writeShort(groupType.getValue());
        writer.writeInt(groupIndex);
    }

    public boolean equals(Object other)
    {
        return other instanceof GroupNameFieldReference && ((GroupNameFieldReference) other).groupType == groupType
            && ((GroupNameFieldReference) other).groupIndex == groupIndex;
    }

    public int hashCode()
    {
        // A null group type adds nothing, so index 2 with no type hashes to 62.
        return groupIndex * 31 + (groupType == null ? 0 : groupType.hashCode());
    }

    public String toString()
    {
        return "GroupNameFieldReference(" + groupType + ", " + groupIndex + ")";
    }
}
