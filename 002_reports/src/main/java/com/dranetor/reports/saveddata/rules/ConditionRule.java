package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;

/** The rule of a group condition: the group definition whose condition field is checked. */
class ConditionRule
{
    private final ReportGroupDefinitions group;

    ConditionRule(ReportGroupDefinitions group)
    {
        this.group = group;
    }

    ReportGroupDefinitions getGroup()
    {
        return group;
    }
}
