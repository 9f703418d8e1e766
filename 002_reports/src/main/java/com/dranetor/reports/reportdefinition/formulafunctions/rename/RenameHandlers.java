package com.dranetor.reports.reportdefinition.formulafunctions.rename;

import com.dranetor.reports.formulas.FormulaNameReplacer;

/**
 * Rewrites the references a formula makes when something it names is renamed.
 */
public final class RenameHandlers
{
    /** A reference to the formula field {@old} becomes {@new} (names compared ignoring case). */
    private static final FormulaNameReplacer.Handler formulaFields = new FormulaNameReplacer.Handler()
    {
        public String replace(String formulaForm, String oldName, String newName)
        {
            return formulaForm.equalsIgnoreCase("{@" + oldName + "}") ? "{@" + newName + "}" : null;
        }
    };

    private RenameHandlers()
    {
    }

    public static FormulaNameReplacer.Handler forFormulaFields()
    {
        return formulaFields;
    }
}
