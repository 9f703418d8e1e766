/*
 * Rebinds a field object that shows a group name so that it shows the group name of another group.
 * create checks its arguments and uses validateTarget to require that the target's definition is a
 * GroupNameField2. initializeDefaults stores that definition's group index plus one as the value
 * to restore. applyNewIndex and applyOldIndex both go through setGroupIndex, which looks up the
 * group's area pair, gets that pair's group-name field from the read context, binds it to the
 * field object and refreshes the model. defaultGroupIndex stays -1 until initializeDefaults runs,
 * so that call must come before applyOldIndex.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class MoveGroupNameCommand extends TargetedCommand
{

    private MoveGroupNameCommand(ReportDocument reportDocument, FieldObject fieldObject, int groupIndex)
    {
        super(reportDocument, "MoveGroupNameCommand", fieldObject);
        this.groupIndex = groupIndex;
    }

    /**
     * Rejects a null document, a null field object or a negative index, and validates the target
     * before returning, so a field that shows something other than a group name fails here rather
     * than when the command is applied.
     */
    static ReportCommand create(ReportDocument reportDocument, FieldObject fieldObject, int groupIndex) throws com.dranetor.reports.common.ReportException
    {
        if (reportDocument == null || fieldObject == null || groupIndex < 0) throw new InvalidArgumentException();

        TargetedCommand reportCommand;

        reportCommand = new MoveGroupNameCommand(reportDocument, fieldObject, groupIndex);
        reportCommand.validateTarget();
        return reportCommand;
    }


    public boolean isSupported()
    {
        return true;
    }

    public void validateTarget() throws com.dranetor.reports.common.ReportException
    {
        super.validateTarget();

        if (!(((FieldObject) getTarget()).getFieldDefinition() instanceof GroupNameField2)) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinition");
        }
    }

    protected void initializeDefaults() throws CrystalException
    {
        validateTarget();
        this.defaultGroupIndex = ((GroupNameField2) ((FieldObject) getTarget()).getFieldDefinition()).getGroupIndex() + 1;
        CommonUtil.Assert.check(this.groupIndex >= 1);
    }

    protected void applyNewIndex() throws CrystalException
    {
        setGroupIndex(this.groupIndex);
    }

    protected void applyOldIndex() throws CrystalException
    {
        setGroupIndex(this.defaultGroupIndex);
    }

    /**
     * Each lookup is asserted non-null in turn. The model is refreshed only after the field object
     * is rebound, so the refresh sees the new group-name field.
     */
    private void setGroupIndex(int groupIndex)
    {
        ReportDefinition reportModel = getReportModel();
        CommonUtil.Assert.check(reportModel != null);
        ReadContext readContext = reportModel.getReadContext();
        CommonUtil.Assert.check(readContext != null);
        FieldObject fieldObject = (FieldObject) getTarget();
        SectionLayout sectionLayout = reportModel.getGroupAreaPair(groupIndex);
        CommonUtil.Assert.check(sectionLayout != null && sectionLayout instanceof SectionLayout.GroupAreaPair);
        GroupNameField2 groupNameField = readContext.getGroupNameField((SectionLayout.GroupAreaPair) sectionLayout);
        CommonUtil.Assert.check(groupNameField != null && groupNameField instanceof GroupNameField2);

        fieldObject.setDataField(groupNameField);
        getReportModel().refresh();
    }

    /**
     * Both indexes hold -1 until they are set: groupIndex by the constructor, defaultGroupIndex by
     * initializeDefaults.
     */
    private int groupIndex = -1;
    private int defaultGroupIndex = -1;
}
