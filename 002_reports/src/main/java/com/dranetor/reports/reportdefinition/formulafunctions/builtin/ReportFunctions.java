/*
 * Answers whether an identifier names a built-in report function by scanning
 * BuiltInFunctionDirectory on each query; one shared FunctionSet is handed out by a static getter.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.builtin;

import com.dranetor.reports.formulas.FormulaRenamer;
import com.dranetor.reports.reportdefinition.formulafunctions.BuiltInFunctionDirectory;

/**
 * The report definition's built-in functions as a function set (a renamer leaves their names
 * alone).
 */
public final class ReportFunctions
{
    private static final FormulaRenamer.FunctionSet functionSet = new FormulaRenamer.FunctionSet()
    {
        public boolean containsFunction(String identifier)
        {
            // The directory is fetched on every call, so the answer follows its current contents;
            // an empty directory yields false.
            BuiltInFunctionDirectory directory = BuiltInFunctionDirectory.getInstance();
            for (int i = 0; i < directory.getFunctionCount(); i++)
            {
                // Case is ignored, so "IsNull" and "isnull" both match; the scan stops at the
                // first hit.
                if (directory.getFunction(i).getIdentifier().equalsIgnoreCase(identifier))
                    return true;
            }
            return false;
        }
    };

    private ReportFunctions()
    {
    }

    public static FormulaRenamer.FunctionSet getFunctionSet()
    {
        return functionSet;
    }
}
