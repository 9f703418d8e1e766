package com.dranetor.reports.reportdefinition;

/**
 * The reference to the condition formula of a running total: the running total's name and
 * whether the formula is its evaluate or its reset condition.
 */
public class RunningTotalConditionFormulaFieldID extends FormulaFieldID
{
    private final String runningTotalName;
    private final boolean resetCondition;

    private RunningTotalConditionFormulaFieldID(String runningTotalName, boolean resetCondition)
    {
        this.runningTotalName = runningTotalName;
        this.resetCondition = resetCondition;
    }

    /** The reference to a condition formula; null when no running total of its fields has it. */
    public static RunningTotalConditionFormulaFieldID fromFormulaField(ReportFormula formula)
    {
        if (formula == null)
            return null;
        FieldManagerBase fields = formula.getDataDefinition();
        for (int i = 0; i < fields.getRunningTotalFieldCount(); i++)
        {
            RunningTotalField total = fields.getRunningTotalField(i);
            if (total.getEvaluateCondition() != null && total.getEvaluateCondition().getFormula() == formula)
                return new RunningTotalConditionFormulaFieldID(total.getName(), false);
            if (total.getResetCondition() != null && total.getResetCondition().getFormula() == formula)
                return new RunningTotalConditionFormulaFieldID(total.getName(), true);
        }
        return null;
    }

    public FieldDefinition2 resolveField(ReadContext fields)
    {
        if (!(fields instanceof FieldManager))
            return null;
        RunningTotalField total = ((FieldManager)fields).findRunningTotal(runningTotalName);
        if (total == null)
            return null;
        RunningTotalCondition condition = resetCondition ? total.getResetCondition() : total.getEvaluateCondition();
        return condition == null ? null : condition.getFormula();
    }

    public String toString()
    {
        return "RunningTotalConditionFormulaFieldID(" + runningTotalName + (resetCondition ? ", reset)" : ", evaluate)");
    }
}
