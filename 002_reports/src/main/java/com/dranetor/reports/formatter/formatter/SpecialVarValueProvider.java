/*
 * Answers field and formula lookups during formatting, putting page information in front of
 * another cell range source. getFieldValue first asks isSpecialVarField whether page information
 * is present and the field is a SpecialVarField of type 7, 9 or 17. If so, getSpecialVarValue
 * builds the value from the PageInfo; otherwise the lookup goes to the base source. Formula
 * evaluation always goes to the base source.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.PageInfo;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FormulaFieldSource;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluation.FormulaExpression;

public class SpecialVarValueProvider extends FormulaFieldSource
{
    private final CellRange baseSource;
    /**
     * May be null; then every field lookup goes to the base source.
     */
    private final PageInfo specialVars;
    
    public SpecialVarValueProvider(CellRange baseSource, PageInfo specialVars) {
        this.baseSource = baseSource;
        this.specialVars = specialVars;
    }
    
    public FieldValue getFieldValue(final FieldDefinition2 fieldDefinition) throws FieldException {
        // Both checks must pass before getSpecialVarValue runs, because that method asserts a
        // non-null PageInfo and a SpecialVarField.
        if (this.specialVars != null && this.isSpecialVarField(fieldDefinition)) {
            return this.getSpecialVarValue(fieldDefinition);
        }
        return this.baseSource.getFieldValue(fieldDefinition);
    }
    
    public FieldValue getFormulaValue(final com.dranetor.reports.reportdefinition.ReportFormula formula) throws com.dranetor.reports.common.ReportException {
        return this.baseSource.evaluate(formula);
    }
    
    private boolean isSpecialVarField(final FieldDefinition2 fieldDefinition2) {
        if (this.specialVars == null) {
            return false;
        }
        // A null field is simply not a special var here, so it reaches the base source.
        if (fieldDefinition2 == null) {
            return false;
        }
        if (!(fieldDefinition2 instanceof SpecialVarField)) {
            return false;
        }
        // Only the page related special vars are answered here
        switch (((SpecialVarField)fieldDefinition2).getSpecialVarType().value()) {
            case 7:
            case 9:
            case 17: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private FieldValue getSpecialVarValue(final FieldDefinition2 fieldDefinition2) {
        Assert.check(this.specialVars != null);
        Assert.checkWithMessage(fieldDefinition2 instanceof SpecialVarField, "Field not an instance of SpecialVarFieldDefinition");
        final SpecialVarField specialVarField = (SpecialVarField)fieldDefinition2;
        switch (specialVarField.getSpecialVarType().value()) {
            case 7: {
                // Type 7 answers with the current page number as a number value.
                return NumberValue.fromLong(this.specialVars.getPageNumber());
            }
            case 9: {
                // Returns null rather than a number when the total page count is not known, so
                // callers must handle a missing value.
                return this.specialVars.hasTotalPages() ? NumberValue.fromLong(this.specialVars.getTotalPages()) : null;
            }
            case 17: {
                // The message text comes from resources for the report definition's locale,
                // reached through the field's data definition.
                final CrystalResources crystalResources = DataEngineResources.getInstance(specialVarField.getDataDefinition().getReportDefinition().getLocale());
                String message;
                // With a known total, page 3 of 10 for example, the PageNofM message gets both
                // numbers; without a total, the PageN message gets only the page number.
                if (this.specialVars.hasTotalPages()) {
                    message = crystalResources.loadMessage("PageNofM", new Object[] { new Integer(this.specialVars.getPageNumber()), new Integer(this.specialVars.getTotalPages()) });
                }
                else {
                    message = crystalResources.loadMessage("PageN", this.specialVars.getPageNumber());
                }
                return StringValue.fromString(message);
            }
            default: {
                // Not reached while isSpecialVarField only admits types 7, 9 and 17; a type
                // admitted there without a matching case here trips this assertion.
                Assert.checkWithMessage(false, "Unknown special var field type");
                return null;
            }
        }
    }
}
