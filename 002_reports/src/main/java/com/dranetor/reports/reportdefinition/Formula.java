package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaInfo;

/**
 * A conditional format formula: a formula that sets one format property (its format key) of a
 * formatted object (the properties object holding the property) when the report is formatted.
 */
public class Formula extends ReportFormula
{
    /** The format property the formula sets. */
    private ChartFormatKeys formatKey;
    /** The properties object the formula belongs to. */
    private Object formattedObject;
    /** The date format property the formula sets, for date format formulas. */
    private PropertyId propertyId;
    /** The format property the formula is attached to. */
    private FormatProperty formattedProperty;

    /** Turns a formula read as a plain report formula into a format formula. */
    Formula(ReportFormula other)
    {
        super(other);
    }

    /**
     * A new format formula not yet attached to a field manager or property (the commands that take
     * it attach it); an empty text removes the formula it replaces.
     */
    public Formula(String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    {
        super(FieldDefinition.FormulaType.FORMAT, text, syntax, nullTreatment);
    }

    /**
     * A new format formula of a field manager, with its text; the field and section it was made
     * for only locate it and are not kept.
     */
    Formula(ReportObjectFactory factory, String text, FormulaInfo.Syntax syntax, FieldDefinition2 sourceField, ReportSection sourceSection)
    {
        super(factory, "", FieldDefinition.FormulaType.FORMAT);
        if (text != null)
            setText(text, syntax != null ? syntax : getSyntax2());
    }

    public ChartFormatKeys getFormatKey()
    {
        return formatKey;
    }

    public void setFormatKey(ChartFormatKeys formatKey)
    {
        this.formatKey = formatKey;
    }

    public void setPropertyId(PropertyId propertyId)
    {
        this.propertyId = propertyId;
    }

    public void setFormulaKind(ChartFormatKeys formatKey)
    {
        setFormatKey(formatKey);
    }

    public void applyChartFormat(ChartFormatKeys formatKey)
    {
        setFormatKey(formatKey);
    }

    /** Section keys (SECTION_*) format sections and areas; all others format report objects. */
    public static FieldKind2 getKind(ChartFormatKeys key)
    {
        return key.name().startsWith("SECTION_") ? FieldKind2.CHART_KEY : FieldKind2.OBJECT_KEY;
    }

    public void setFormatType(FieldDefinition.FormulaType formatType)
    {
        setFormulaType(formatType);
    }

    public Object getFormattedObject()
    {
        return formattedObject;
    }

    public void setFormattedObject(Object formattedObject)
    {
        this.formattedObject = formattedObject;
    }

    public FormatProperty getFormattedProperty()
    {
        return formattedProperty;
    }

    public FormatProperty getProperty()
    {
        return formattedProperty;
    }

    /** The field manager that owns the formula. */
    public FieldManagerBase getOwner()
    {
        return getDataDefinition();
    }

    public FormulaInfo.Syntax getSyntax()
    {
        return getSyntax2();
    }

    /**
     * Records the property a formula formats; with reevaluate the formula is invalidated so it is
     * evaluated again for its new property. A null formula is ignored.
     */
    public static void setFormattedProperty(Formula formula, FormatProperty property, boolean reevaluate)
    {
        if (formula == null)
            return;
        formula.formattedProperty = property;
        if (reevaluate)
            formula.invalidate2();
    }

    public static void attach(Formula formula, FormatProperty property, boolean forceEvaluation)
    {
        setFormattedProperty(formula, property, forceEvaluation);
    }

    /** A copy with the same text, key and formatted object and property; null for null. */
    public static Formula copy(Formula formula)
    {
        if (formula == null)
            return null;
        Formula copy = new Formula(formula);
        copy.formatKey = formula.formatKey;
        copy.formattedObject = formula.formattedObject;
        copy.formattedProperty = formula.formattedProperty;
        return copy;
    }

    public static Formula copyFormula(Formula formula)
    {
        return copy(formula);
    }

    // --- formulas ---

    /** The border property the formula sets (adornment formulas). */
    private FormatFormulaId formulaId;
    /** The field the formatted object shows (what the formula formats). */
    private FieldDefinition2 formattedField;

    public void setFormulaId(FormatFormulaId formulaId)
    {
        this.formulaId = formulaId;
    }

    /**
     * The formatted object now shows another field: the formula is evaluated again for it. A null
     * formula is ignored.
     */
    static void updateFieldDefinition(Formula formula, FieldDefinition2 field)
    {
        if (formula == null || formula.formattedField == field)
            return;
        formula.formattedField = field;
        formula.invalidate2();
    }

    /** The formula now formats that report object. A null formula is ignored. */
    static void updateReportObject(Formula formula, ReportObject reportObject)
    {
        if (formula == null || formula.getFormattedObject() == reportObject)
            return;
        formula.setFormattedObject(reportObject);
        formula.invalidate2();
    }

    // --- cross-tab references ---

    /**
     * When the formula is evaluated: deferred when the properties object it formats is laid out
     * deferred (ReportObjectProperties/SectionProperties.isDeferred).
     */
    public EvaluationInfo getEvaluationInfo()
    {
        return new EvaluationInfo(formattedObject);
    }

    /** The formula names the cross-tab's current row (its row group). */
    public boolean referencesCurrentRow()
    {
        return referencesOperand(CROSSTAB_ROW);
    }

    /** The formula names the cross-tab's current column (its column group). */
    public boolean referencesCurrentColumn()
    {
        return referencesOperand(CROSSTAB_COLUMN);
    }

    /** The formula names a cross-tab summary: the value of the grid cell. */
    public boolean referencesGridValue()
    {
        return referencesOperand(CROSSTAB_CELL);
    }

    /** The formula names a summary that is not a cross-tab's. */
    public boolean referencesSummaryValue()
    {
        return referencesOperand(GROUP_SUMMARY);
    }

    /** The evaluation time of a format formula, as its formatted properties object gives it. */
    public static final class EvaluationInfo
    {
        private final Object formattedObject;

        EvaluationInfo(Object formattedObject)
        {
            this.formattedObject = formattedObject;
        }

        public boolean isDeferred()
        {
            if (formattedObject instanceof ReportObjectProperties)
                return ((ReportObjectProperties) formattedObject).isDeferred();
            if (formattedObject instanceof SectionProperties)
                return ((SectionProperties) formattedObject).isDeferred();
            return false;
        }
    }
}
