package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.TraversalContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** Checks of formulas used by the rules. */
final class FormulaRules
{
    private FormulaRules()
    {
    }

    /**
     * A formula differs from the saved data when it no longer compiles, or when a database field it
     * uses no longer has valid data.
     */
    static boolean differs(ReportFormula formula, List tableList)
    {
        if (formula.isInvalid())
        {
            return true;
        }
        Set fields = new HashSet();
        FieldDefinition2.buildDependencyFieldSet(formula, fields, new TraversalContext());
        for (Iterator i = fields.iterator(); i.hasNext(); )
        {
            FieldDefinition2 field = (FieldDefinition2) i.next();
            if (field instanceof DatabaseFieldDefinition && !((DatabaseFieldDefinition) field).hasValidData())
            {
                return true;
            }
        }
        return false;
    }
}
