package com.dranetor.reports.formulas.functions.constants;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * Functions without arguments whose value stays the same for a whole report run: the current
 * date, time and date-time. A formula using one is evaluated once per group, not per record.
 */
public class ConstantFunctions
{
    private static final ConstantFunctions instance = new ConstantFunctions();

    private final FormulaFunctionDefinition[] functions =
    {
        new ClockFunction("CurrentDate", "currentdate", ValueType.DATE),
        new ClockFunction("CurrentTime", "currenttime", ValueType.TIME),
        new ClockFunction("CurrentDateTime", "currentdatetime", ValueType.DATE_TIME)
    };

    private ConstantFunctions()
    {
    }

    public static ConstantFunctions getInstance()
    {
        return instance;
    }

    public int getCount()
    {
        return this.functions.length;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return this.functions[index];
    }

    private static class ClockFunction extends FormulaFunctionBase
    {
        private final ValueType type;

        ClockFunction(String name, String identifier, ValueType type)
        {
            super(name, identifier, CommonArguments.noArguments);
            this.type = type;
        }

        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        {
            return FormulaValueType.fromValueType(this.type);
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        {
            DateTimeValue now = DateTimeValue.now();
            if (this.type == ValueType.DATE)
            {
                return now.getDateValue();
            }
            if (this.type == ValueType.TIME)
            {
                return now.getTimeValue();
            }
            return now;
        }
    }
}
