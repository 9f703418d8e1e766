package com.dranetor.reports.reportdefinition;

/**
 * The description of a running-total condition a caller asks for (ReportDefinition.createCondition
 * turns it into a RunningTotalCondition): its kind and the field, group or formula text it uses.
 */
public class ConditionSpec
{
    private final RunningTotalCondition.ConditionType kind;
    private final FieldDefinition2 field;
    private final SectionLayout.GroupAreaPair group;
    private final FormulaSpec formulaSpec;

    public ConditionSpec(RunningTotalCondition.ConditionType kind, FieldDefinition2 field, SectionLayout.GroupAreaPair group, FormulaSpec formulaSpec)
    {
        this.kind = kind;
        this.field = field;
        this.group = group;
        this.formulaSpec = formulaSpec;
    }

    public RunningTotalCondition.ConditionType getKind()
    {
        return kind;
    }

    public FieldDefinition2 getField()
    {
        return field;
    }

    public SectionLayout.GroupAreaPair getGroup()
    {
        return group;
    }

    public FormulaSpec getFormulaSpec()
    {
        return formulaSpec;
    }
}
