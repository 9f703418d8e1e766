/*
 * Every change follows one pattern: the crosstab is cloned, the change is made, and the unchanged
 * and changed objects go to the report object controller's modify as old and new. The remove
 * methods change the clone and leave the given object as the old state. The embedded-text edit
 * changes the given object in place after cloning it. The validators pass error code -2147213283
 * and a message in the report definition controller's locale to the exception helper.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes the rows, columns, summaries and embedded text of crosstab objects; each change is a modify of the crosstab object.
 */
public class CrossTabObjectController
{
    final ReportDefController reportDefController;

    CrossTabObjectController(ReportDefController reportDefController)
    {
        this.reportDefController = reportDefController;
    }

    /**
     * Copies through IClone with true passed, so a crosstab that does not implement IClone fails
     * here with a ClassCastException.
     */
    private ICrossTabObject copyOf(ICrossTabObject crossTab)
    {
        return (ICrossTabObject)((IClone)crossTab).clone(true);
    }

    private void modify(ICrossTabObject crossTab, ICrossTabObject changed)
        throws ReportSDKException
    {
        reportDefController.getReportObjectController().modify(crossTab, changed);
    }

    void removeRowGroup(ICrossTabObject crossTab, int index)
        throws ReportSDKException
    {
        ICrossTabObject changed = copyOf(crossTab);
        // Only the copy loses the group at this index, so the given crosstab reaches modify
        // unchanged as the old state.
        changed.getCrossTabDefinition().getRowGroups().remove(index);
        modify(crossTab, changed);
    }

    void removeColumnGroup(ICrossTabObject crossTab, int index)
        throws ReportSDKException
    {
        ICrossTabObject changed = copyOf(crossTab);
        changed.getCrossTabDefinition().getColumnGroups().remove(index);
        modify(crossTab, changed);
    }

    void removeSummary(ICrossTabObject crossTab, int index)
        throws ReportSDKException
    {
        ICrossTabObject changed = copyOf(crossTab);
        changed.getCrossTabDefinition().getSummaryFields().remove(index);
        modify(crossTab, changed);
    }

    /**
     * The embedded text object takes the new text's content; the crosstab as it was is kept for
     * undo.
     */
    void modifyEmbeddedObject(ICrossTabObject crossTab, ITextObject oldText, ITextObject newText)
        throws ReportSDKException
    {
        // The snapshot must come before copyTo: if it were taken after, the old and new states
        // passed to modify would both already hold the new text.
        ICrossTabObject before = copyOf(crossTab);
        ((IClone)newText).copyTo(oldText, true);
        // The argument order differs from the remove methods: the snapshot is the old state and
        // the edited live crosstab is the new one.
        modify(before, crossTab);
    }

    /**
     * Every row or column needs a group on a field.
     */
    void validateGridConditions(GridConditions conditions, CrossTabSummaries summaries)
        throws ReportSDKException
    {
        // With no conditions there is nothing to check, so null passes.
        if(conditions == null)
            return;
        for(int i = 0; i < conditions.size(); i++)
        {
            IGroup group = conditions.getGridCondition(i).getGroup();
            // A condition with no group, or a group with no condition field, is reported as an
            // invalid field data source.
            if(group == null || group.getConditionField() == null)
                ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", reportDefController.getLocale()));
        }
    }

    /**
     * Every summary needs a field to summarize.
     */
    void validateSummary(ICrossTabObject crossTab, ICrossTabSummary summary)
        throws ReportSDKException
    {
        if(summary == null || summary.getSummaryField() == null)
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", reportDefController.getLocale()));
    }
}
