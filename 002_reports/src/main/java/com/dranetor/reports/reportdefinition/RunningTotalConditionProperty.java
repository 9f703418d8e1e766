/*
 * Describes a running total's condition as one of four kinds: none, a field, a group summary or a
 * formula. Factories build each kind, and fromCondition converts a RunningTotalCondition by its
 * kind code. The field and summary kinds keep ids together with their report, and the getters
 * resolve them on each call. equals compares the type, the resolved field, the area pair and the
 * formula; matches converts a condition first and then compares.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class RunningTotalConditionProperty
{
    /**
     * Kind of condition; it decides which of the other fields are set.
     */
    private final RunningTotalCondition.ConditionType conditionType;
    /**
     * Id of the condition field, set only for the field kind.
     */
    private final FieldReference conditionFieldID;
    private final AreaPair conditionGroupAreaPair;
    private final FormulaSpec formulaDescription;
    /**
     * Report used to resolve the field and the area pair; null for the none and formula kinds.
     */
    private ReportDefinitionView runningTotalContext = null;

    private RunningTotalConditionProperty(final RunningTotalCondition.ConditionType conditionType, final FieldReference conditionFieldID, final AreaPair conditionGroupAreaPair, final FormulaSpec formulaDescription, final ReportDefinitionView runningTotalContext) {
        this.conditionType = conditionType;
        this.conditionFieldID = conditionFieldID;
        this.conditionGroupAreaPair = conditionGroupAreaPair;
        this.formulaDescription = formulaDescription;
        this.runningTotalContext = runningTotalContext;
    }

    public static RunningTotalConditionProperty createEmpty() {
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.NONE, null, null, null, null);
    }

    public static RunningTotalConditionProperty ofField(final FieldDefinition2 fieldDefinition2) throws InvalidArgumentException {
        if (fieldDefinition2 == null) {
            throw new InvalidArgumentException();
        }
        // Keeps the field's id rather than the field, and takes the report from the field's data
        // definition.
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.FIELD, fieldDefinition2.getID(), null, null, fieldDefinition2.getDataDefinition().getReportDefinition());
    }

    public static RunningTotalConditionProperty ofSummary(final SectionLayout.GroupAreaPair groupAreaPair) throws InvalidArgumentException {
        if (groupAreaPair == null) {
            throw new InvalidArgumentException();
        }
        // Stores the value of getAreaCode as the area pair, along with the pair's report.
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.SUMMARY, null, groupAreaPair.getAreaCode(), null, groupAreaPair.getReportDef());
    }

    public static RunningTotalConditionProperty ofFormula(final FormulaSpec formulaSpec) throws InvalidArgumentException {
        if (formulaSpec == null) {
            throw new InvalidArgumentException();
        }
        return new RunningTotalConditionProperty(RunningTotalCondition.ConditionType.FORMULA, null, null, formulaSpec, null);
    }

    public static RunningTotalConditionProperty fromCondition(final RunningTotalCondition runningTotalCondition) throws InvalidArgumentException {
        if (runningTotalCondition == null) {
            throw new InvalidArgumentException();
        }
        // Codes 0 to 3 map to none, field, summary and formula; any other code trips the assertion
        // and returns null.
        switch (runningTotalCondition.getConditionKind().getCode()) {
            case 0: {
                return createEmpty();
            }
            case 1: {
                return ofField(runningTotalCondition.getField());
            }
            case 2: {
                return ofSummary(runningTotalCondition.getSummary());
            }
            case 3: {
                final ReportFormula formula = runningTotalCondition.getFormula();
                // The formula is copied into a FormulaSpec with its name, text, syntax and null
                // treatment.
                return ofFormula(new FormulaSpec(formula.getName(), formula.getText(), formula.getSyntax2(), formula.getNullTreatment()));
            }
            default: {
                CommonUtil.Assert.assertTrue(false);
                return null;
            }
        }
    }

    public RunningTotalCondition.ConditionType getConditionType() {
        return this.conditionType;
    }

    public FieldDefinition2 getConditionField() {
        // Returns null without a report; otherwise looks the id up in that report's field table on
        // each call.
        if (this.runningTotalContext == null) {
            return null;
        }
        return this.runningTotalContext.getFieldTable().findField(this.conditionFieldID);
    }

    public SectionLayout.GroupAreaPair getSummaryField() {
        // Needs both the report and the area pair, and asserts that the pair found is a
        // GroupAreaPair.
        if (this.runningTotalContext != null && this.conditionGroupAreaPair != null) {
            final SectionLayout areaPair = this.runningTotalContext.findAreaPair(this.conditionGroupAreaPair.getAreaCode(), this.conditionGroupAreaPair.getPairIndex());
            CommonUtil.Assert.assertTrue(areaPair != null && areaPair instanceof SectionLayout.GroupAreaPair);
            return (SectionLayout.GroupAreaPair)areaPair;
        }
        return null;
    }

    public FormulaSpec getFormulaDescription() {
        return this.formulaDescription;
    }

    /**
     * A null condition, or a conversion that throws CrystalException, gives false.
     */
    public boolean matches(final RunningTotalCondition runningTotalCondition) {
        if (runningTotalCondition == null) {
            return false;
        }
        RunningTotalConditionProperty fromCondition = null;
        try {
            fromCondition = fromCondition(runningTotalCondition);
        }
        catch (CrystalException ex) {
            return false;
        }
        return this.equals(fromCondition);
    }

    /**
     * Fields are compared after resolving them through each property's own report. A null on both
     * sides counts as equal, while a null on only one side does not.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final RunningTotalConditionProperty runningTotalConditionProperty = (RunningTotalConditionProperty)o;
        if (!this.conditionType.equals(runningTotalConditionProperty.getConditionType())) {
            return false;
        }
        final FieldDefinition2 conditionField = this.getConditionField();
        final FieldDefinition2 conditionField2 = runningTotalConditionProperty.getConditionField();
        if (conditionField == null && conditionField2 != null) {
            return false;
        }
        if (conditionField != null && !conditionField.equals(conditionField2)) {
            return false;
        }
        if (this.conditionGroupAreaPair == null && runningTotalConditionProperty.conditionGroupAreaPair != null) {
            return false;
        }
        if (this.conditionGroupAreaPair != null && !this.conditionGroupAreaPair.equals(runningTotalConditionProperty.conditionGroupAreaPair)) {
            return false;
        }
        if (this.formulaDescription == null && runningTotalConditionProperty.formulaDescription != null) {
            return false;
        }
        if (this.formulaDescription != null && !this.formulaDescription.equals(runningTotalConditionProperty.formulaDescription)) {
            return false;
        }
        return true;
    }

    /**
     * Shows the stored id and area pair as they are, not the resolved field or pair.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer("RunningTotalConditionProperty:");
        sb.append("<conditionType=");
        sb.append(this.conditionType);
        sb.append(">");
        sb.append("<conditionFieldID=");
        sb.append(this.conditionFieldID);
        sb.append(">");
        sb.append("<conditionGroupAreaPairCode=");
        sb.append(this.conditionGroupAreaPair);
        sb.append(">");
        sb.append("<formulaDescription=");
        sb.append(this.formulaDescription);
        sb.append(">");
        return sb.toString();
    }
}
