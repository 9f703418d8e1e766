package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.b.AlertFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.c.ToWordsFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintTimeFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintedValueFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.recursion.RecursionFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions the report definition adds to the formula language (to-words, alerts, print time,
 * printed value, self reference, null test), offered
 * to a report's function manager as one directory.
 */
public class BuiltInFunctionDirectory implements FormulaFunctionFactory
{
    private static final BuiltInFunctionDirectory instance = new BuiltInFunctionDirectory();

    private final List functions = new ArrayList();

    private BuiltInFunctionDirectory()
    {
        add(ToWordsFunctions.getInstance());
        add(AlertFunctions.getInstance());
        // the report functions whose value the formula environment gives; the other functions
        // FieldDefinition.compile compares with (time markers, previous/next ...) are not offered
        functions.add(PrintTimeFunction.INSTANCE);
        functions.add(PrintedValueFunction.INSTANCE);
        functions.add(RecursionFunctions.SELF_REFERENCE);
        functions.add(IsNullFunction.INSTANCE);
    }

    private void add(FormulaFunctionFactory factory)
    {
        for (int i = 0; i < factory.getFunctionCount(); i++)
        {
            functions.add(factory.getFunction(i));
        }
    }

    public static BuiltInFunctionDirectory getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.size();
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return (FormulaFunctionDefinition) functions.get(i);
    }
}
