package com.dranetor.reports.reportdefinition;

/**
 * When a running total evaluates or resets: always (every record), when a field's value changes,
 * when a group changes, or when a formula is true.
 */
public class RunningTotalCondition
{
    /** The kind of condition; value() is the code the data engine switches on. */
    public static enum Kind
    {
        ALWAYS,
        ON_FIELD_CHANGE,
        ON_GROUP_CHANGE,
        FORMULA;

        public int value()
        {
            return ordinal();
        }
    }

    /** The same kinds as a condition's description has them: 0 none, 1 field, 2 summary (group), 3 formula. */
    public static enum ConditionType
    {
        NONE,
        FIELD,
        SUMMARY,
        FORMULA;

        public int getCode()
        {
            return ordinal();
        }
    }

    private final Kind kind;
    private final FieldDefinition2 field;
    private final SectionLayout.GroupAreaPair group;
    private final ReportFormula formula;

    /** The field, group or formula the kind uses; the others are null. */
    public RunningTotalCondition(Kind kind, FieldDefinition2 field, SectionLayout.GroupAreaPair group, ReportFormula formula)
    {
        this.kind = kind;
        this.field = field;
        this.group = group;
        this.formula = formula;
    }

    public Kind getKind()
    {
        return kind;
    }

    public ConditionType getConditionKind()
    {
        return ConditionType.values()[kind.ordinal()];
    }

    public FieldDefinition2 getField()
    {
        return field;
    }

    public SectionLayout.GroupAreaPair getSummary()
    {
        return group;
    }

    /** The level of the group (1 for the outermost group); 0 without a group. */
    public int getGroupLevel()
    {
        return group == null ? 0 : group.getGroupIndex() + 1;
    }

    public ReportFormula getFormula()
    {
        return formula;
    }

    /** The group whose change fires the condition (= getSummary). */
    public SectionLayout.GroupAreaPair getGroup()
    {
        return group;
    }
}
