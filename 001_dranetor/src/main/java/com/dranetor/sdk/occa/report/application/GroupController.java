package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The groups of a data definition; a group refers to a field through its condition field.
 */
public class GroupController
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

    /**
     * Adds the group with its header and footer at the index (out of range: last); the header
     * shows the group's name. Returns the group's index.
     */
    public int add(int index, IGroup group)
        throws ReportSDKException
    {
        return dataDefController.getReportDefController().addGroup(index, group);
    }

    /**
     * The server gets the old group (with its index) and the new one as a modified object; the
     * report's group name and summary fields follow, and the new group takes the old one's place.
     */
    public void modify(IGroup oldGroup, IGroup newGroup)
        throws ReportSDKException
    {
        int index = groups().findIndexOf(oldGroup);
        Group sent = (Group)((IClone)oldGroup).clone(true);
        sent.setGroupIndex(index);
        Groups pair = new Groups();
        pair.add(sent);
        pair.add(newGroup);
        dataDefController.sendRequest(RequestID.modifyReportObjectRequest.value(), 0, ReportObjectAction.createRequest(RequestID.modifyReportObjectRequest, pair));
        dataDefController.getReportDefController().updateGroupFields(oldGroup, newGroup);
        groups().set(index, newGroup);
    }

    public void move(int indexFrom, int indexTo)
        throws ReportSDKException
    {
        dataDefController.getReportDefController().moveGroup(indexFrom, indexTo);
    }

    /**
     * Removes the group with its header and footer; the charts next to it are refreshed first.
     */
    public void remove(IGroup group)
        throws ReportSDKException
    {
        int index = groups().findIndexOf(group);
        dataDefController.getReportDefController().removeGroupAt(index);
        dataDefController.getReportDefController().removeGroup(index);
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
