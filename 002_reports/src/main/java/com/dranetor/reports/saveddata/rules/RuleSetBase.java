package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.saveddata.cache.SavedDataField;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule made of sub-rules: the condition rules and the summary fields of a group. The object
 * differs when one of its summaries differs from the saved one.
 */
class RuleSetBase extends RuleBase
{
    /** ConditionRule per group condition */
    protected List conditionRules = new ArrayList();
    /** SavedDataField per summary */
    protected List summaryFields = new ArrayList();

    boolean differs(ChartNode field, List tableList)
    {
        for (int i = 0; i < summaryFields.size(); i++)
        {
            SavedDataField fs = (SavedDataField) summaryFields.get(i);
            if (fs.getSummaryField() == null || fs.differs(fs.getSummaryField(), tableList))
            {
                return true;
            }
        }
        return false;
    }

    /** Starts a new state: the sub-rules are cleared. */
    void readRule(ChartNode field)
    {
        conditionRules.clear();
        summaryFields.clear();
    }
}
