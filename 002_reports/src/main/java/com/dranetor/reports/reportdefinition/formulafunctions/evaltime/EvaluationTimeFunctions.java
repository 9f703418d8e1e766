package com.dranetor.reports.reportdefinition.formulafunctions.evaltime;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * The evaluation-time markers: a formula calling one is evaluated at that time (FieldDefinition.compile
 * compares the formula's functions with these). They only mark time; a call yields true.
 */
public final class EvaluationTimeFunctions
{
    public static final FormulaFunctionDefinition RECORD_TIME = new TimeMarker("RecordTime", "recordtime");
    public static final FormulaFunctionDefinition GROUP_TIME = new TimeMarker("GroupTime", "grouptime");
    public static final FormulaFunctionDefinition PRINT_TIME = new TimeMarker("PrintTime", "printtime");

    private EvaluationTimeFunctions()
    {
    }

    private static class TimeMarker extends FormulaFunctionBase
    {
        TimeMarker(String name, String identifier)
        {
            super(name, identifier, CommonArguments.noArguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        {
            return FormulaValueType.bool;
        }

        /** A marker has no value of its own: the call reads as true. */
        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        {
            return BooleanValue.TRUE;
        }
    }
}
