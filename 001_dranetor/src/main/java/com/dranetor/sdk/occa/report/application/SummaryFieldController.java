package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;

/**
 * The summary fields of a data definition. A summary uses the fields it summarizes.
 */
class SummaryFieldController
{
    private final DataDefController dataDefController;

    SummaryFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    boolean summaryUsesField(IField field, ISummaryField summary)
    {
        return GroupController.sameField(summary.getSummarizedField(), field) || GroupController.sameField(summary.getSecondarySummarizedField(), field);
    }

    /**
     * The first result field from start on that is a summary using the field, or -1.
     */
    int indexOfReference(int start, IField field)
    {
        Fields fields = dataDefController.getDataDefinition().getResultFields();
        for(int i = Math.max(start, 0); i < fields.size(); i++)
        {
            IField resultField = fields.getField(i);
            if(resultField instanceof ISummaryField && summaryUsesField(field, (ISummaryField)resultField))
                return i;
        }
        return -1;
    }

    /**
     * Makes the summary one of the data definition's summaries, unless an equal one is there.
     * With notify, listeners are told of the added summary.
     */
    void applySummaryField(ISummaryField summary, boolean notify)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        Fields summaries = dataDefController.getDataDefinition().getSummaryFields();
        if(summaries.findIndexOf(summary) >= 0)
            return;
        summaries.add(summary);
        if(notify)
            dataDefController.notifyListeners(FormulaChangeKind.added, new DataDefControllerEvent(dataDefController, DataDefEventType.FIELD, summaries.size() - 1, -1, summary));
    }

    /**
     * The new summary takes the old one's place; an unknown old summary changes nothing.
     */
    void modifySummaryField(ISummaryField oldSummary, ISummaryField newSummary)
    {
        Fields summaries = dataDefController.getDataDefinition().getSummaryFields();
        int index = summaries.findIndexOf(oldSummary);
        if(index >= 0)
            summaries.set(index, newSummary);
    }
}
