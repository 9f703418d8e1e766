package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * The text of a formula and how to build it: name, text, syntax, null treatment (also named
 * options), evaluation timing and result value type. Callers read the fields; formulaName and
 * formulaText hold the same as name and text.
 */
public class FormulaSpec
{
    public final String name;
    public final String formulaName;
    public final String text;
    public final String formulaText;
    public final FormulaInfo.Syntax syntax;
    public final FormulaInfo.NullTreatment nullTreatment;
    public final FormulaInfo.NullTreatment options;
    public final FormulaInfo.EvaluationTiming timing;
    public final ValueType valueType;

    private FormulaSpec(String name, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, FormulaInfo.EvaluationTiming timing, ValueType valueType)
    {
        this.name = name;
        this.formulaName = name;
        this.text = text;
        this.formulaText = text;
        this.syntax = syntax;
        this.nullTreatment = nullTreatment;
        this.options = nullTreatment;
        this.timing = timing;
        this.valueType = valueType;
    }

    public FormulaSpec(String name, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    {
        this(name, text, syntax, nullTreatment, null, null);
    }

    public FormulaSpec(String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    {
        this(null, text, syntax, nullTreatment, null, null);
    }

    public FormulaSpec(String text, FormulaInfo.Syntax syntax, ValueType valueType)
    {
        this(null, text, syntax, null, null, valueType);
    }
}
