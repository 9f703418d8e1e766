package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * A formula's text changed, with the old text, syntax and timing (for undo); affectsParent tells that the change reaches the object or field the formula belongs to.
 */
public class FormulaTextChange
{
    public final FieldDefinition formula;
    public final String oldText;
    public final FormulaInfo.Syntax oldSyntax;
    public final FormulaInfo.EvaluationTiming oldTiming;
    public boolean affectsParent;

    public FormulaTextChange(FieldDefinition formula, String oldText, FormulaInfo.Syntax oldSyntax, FormulaInfo.EvaluationTiming oldTiming)
    {
        this.formula = formula;
        this.oldText = oldText;
        this.oldSyntax = oldSyntax;
        this.oldTiming = oldTiming;
    }
}
