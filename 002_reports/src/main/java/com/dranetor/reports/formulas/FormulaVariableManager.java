package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/** Holds the variables of one scope level, finding them by name (case-insensitive). */
public interface FormulaVariableManager
{
    /** The variable of that name and scope, or null. */
    FormulaVariable getVariable(String name, FormulaVariable.Scope scope);

    /** The variable of that name and scope, made on first declaration. */
    FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType valueType);
}
