package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;

/**
 * The groups of a data definition; a group refers to a field through its condition field.
 */
class GroupController
{
    private final DataDefController dataDefController;

    GroupController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    private Groups groups()
    {
        return dataDefController.getDataDefinition().getGroups();
    }

    static boolean sameField(IField a, IField b)
    {
        return a != null && b != null && a.getFormulaForm().equalsIgnoreCase(b.getFormulaForm());
    }

    /**
     * The first group from start on that is grouped on the field, or -1.
     */
    int indexOfReference(int start, IField field)
    {
        Groups groups = groups();
        for(int i = Math.max(start, 0); i < groups.size(); i++)
            if(sameField(groups.getGroup(i).getConditionField(), field))
                return i;
        return -1;
    }

    /**
     * The first group from start on whose condition field has the given formula form or name
     * (ignoring case), or -1.
     */
    int findGroupIndex(int start, String name)
    {
        Groups groups = groups();
        for(int i = Math.max(start, 0); i < groups.size(); i++)
        {
            IField field = groups.getGroup(i).getConditionField();
            if(field != null && (name.equalsIgnoreCase(field.getFormulaForm()) || name.equalsIgnoreCase(field.getName())))
                return i;
        }
        return -1;
    }

    IGroup getGroupAt(int index)
    {
        return groups().getGroup(index);
    }

    IGroup findGroup(IField field)
    {
        int index = indexOfReference(0, field);
        return index < 0 ? null : getGroupAt(index);
    }

    void insertGroupLocally(int index, IGroup group)
    {
        groups().add(index, group);
    }

    void moveGroupLocally(int indexFrom, int indexTo)
    {
        Groups groups = groups();
        IGroup group = groups.remove(indexFrom);
        groups.add(indexTo, group);
    }

    void removeAt(int index)
    {
        groups().remove(index);
    }
}
