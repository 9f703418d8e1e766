package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;

/**
 * The running total fields of a data definition. A running total uses a field it sums or whose group decides when it is evaluated.
 */
class RunningTotalFieldController
{
    private final DataDefController dataDefController;

    RunningTotalFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    private Fields fields()
    {
        return dataDefController.getDataDefinition().getRunningTotalFields();
    }

    int indexOfField(IRunningTotalField field)
    {
        Fields fields = fields();
        for(int i = 0; i < fields.size(); i++)
            if(GroupController.sameField(fields.getField(i), field))
                return i;
        return -1;
    }

    boolean runningTotalUsesField(IField field, IRunningTotalField runningTotal)
    {
        return GroupController.sameField(runningTotal.getSummarizedField(), field);
    }

    /**
     * The first running total from start on that sums the field, or -1.
     */
    int indexOfReference(int start, IField field)
    {
        Fields fields = fields();
        for(int i = Math.max(start, 0); i < fields.size(); i++)
            if(runningTotalUsesField(field, (IRunningTotalField)fields.getField(i)))
                return i;
        return -1;
    }

    void removeAt(int index)
    {
        fields().remove(index);
    }

    /**
     * A running total evaluated on a group of the field is evaluated for every record instead.
     */
    void removeReferencesTo(IField field)
    {
        Fields fields = fields();
        for(int i = 0; i < fields.size(); i++)
        {
            IRunningTotalField runningTotal = (IRunningTotalField)fields.getField(i);
            Object condition = runningTotal.getEvaluateCondition();
            IGroup group = condition instanceof IGroup ? (IGroup) condition : null;
            if(group != null && GroupController.sameField(group.getConditionField(), field))
                runningTotal.setEvaluateCondition(null);
        }
    }
}
