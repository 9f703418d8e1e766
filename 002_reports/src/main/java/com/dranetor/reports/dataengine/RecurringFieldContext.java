package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEvaluationException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaContextBase;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;

import java.util.List;
import java.util.Map;

/** 
  * An implementation of FormulaContext. 
  * Return values for constant fields and recurring fields for the current record. 
  * Return formula's or database field's currently evaluated value during
  * recurring evaluation when requested.
  */
class RecurringFieldContext extends FormulaContextBase {
    
    /** The section that we need to communicate with. */
    private final RecordDataSection recordSection;

    /** For quick access to recurring formula field values. */
    private final Map recurringFormulas;
    /**
     * Each formula's value sits at the Integer index that recurringFormulas maps it to, so the map
     * and this list must stay in step.
     */
    private final List formulaFieldValues;
    
    /** For quick access to recurring database fields. */
    private final Map recurringDbFields;
    /**
     * The same pairing applies between recurringDbFields and this list.
     */
    private final List databaseFieldValues;

    /** constructor */
    RecurringFieldContext(
             final RecordDataSection recordSection,
             final ReportDocument reportDoc,
             final Map recurringFormulas, final List formulaFieldValues,
             final Map recurringDbFields, final List databaseFieldValues) {
        super( reportDoc);
        this.recordSection = recordSection;
        this.recurringFormulas = recurringFormulas;
        this.formulaFieldValues = formulaFieldValues;
        this.recurringDbFields = recurringDbFields;
        this.databaseFieldValues = databaseFieldValues;
    }

    /** Return values for constant fields and recurring fields for the current record. 
      * Return formula's or database field's currently evaluated value during
      * recurring evaluation when requested.
      *
      * @param operandField the field that we ask about.
      * @return the <code>FormulaValue</code> value of the given field for the current record.
      * For other type of fields, return null.
      */
    public FormulaValue getCurValue( final OperandField operandField) throws FormulaEvaluationException {

        // check for correct field type
        if (!( operandField instanceof FieldDefinition2)) {
            Assert.check( false, "The operand field " + operandField.getFormulaForm() + " is not an instance of FieldDefinition.");
            return null;
        }
        // 2)check for correct field value type.
        if ( operandField.getFormulaValueType() == FormulaValueType.unknown) {
            Assert.check( false, "The formula value type of the operand field " + operandField.getFormulaForm() + " is unknown.");
            return null;
        }

        // 3) check evaluation time. The field must be constant or recurring at this pass.
        final FieldDefinition2 field = (FieldDefinition2)operandField;
        // Recurring fields are answered from the two lists and constant fields from the section.
        // Any other kind is reported as unsupported and yields null.
        if ( this.recordSection.valueConverter.getKind( field) == EvaluationType.RECURRING) {
            // 4) return field value from pre-evaluated fields.
            if ( field instanceof ReportFormula) {
                // we need to dispatch based on formula versus database field.
                final Integer index = (Integer)this.recurringFormulas.get( field);
                // A recurring formula missing from the map yields null after the failed check.
                if ( index == null) {
                    Assert.check( false, "Can not find the field " + field.getName() + " in recurring formula list");
                    return null;
                }
                final int i = index.intValue();
                // This guards against an index outside the list. For example, index 3 with only 3
                // values stored fails here.
                if ( i < 0 || i >= this.formulaFieldValues.size()) {
                    Assert.check( false, "No formula field value is found for field" + field.getName());
                    return null;
                }
                return (FormulaValue)this.formulaFieldValues.get( i);
            }

            // Any recurring field that is not a ReportFormula is looked up as a database field.
            final Integer index = (Integer)this.recurringDbFields.get( field);
            if ( index == null) {
                Assert.check( false, "Can not find the field " + field.getName() + " in recurring database field list");
                return null;
            }
            final int i = index.intValue();
            if ( i < 0 || i >= this.databaseFieldValues.size()) {
                Assert.check( false, "No database field value is found for field" + field.getName());
                return null;
            }
            return (FormulaValue)this.databaseFieldValues.get( i);
        }
        else if ( this.recordSection.valueConverter.getKind( field) == EvaluationType.CONSTANT) {
            // Constant fields come from the section's pre-evaluated values, as in
            // ConstantFieldContext.
            return (FormulaValue)this.recordSection.getFieldValue( field);
        }
        else {
            // a recurring formula referencing a non-recurring, non-constant field
            Assert.check( false, "Unsupported evaluation type");
            return null;
        }
    }

    /** Get the state of global formula.
      *
      * @return a FormulaState implementation.
      */
    public FormulaState getGlobalFormulaState() {
        // The section's cursor serves as the global formula state.
        return this.recordSection.getCursor(); // return cursor.
    }
}
