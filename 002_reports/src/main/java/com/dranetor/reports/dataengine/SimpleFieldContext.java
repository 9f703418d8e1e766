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

/** 
  * A FormulaContext that returns the current value of constant fields
  * and null for any other field.
  */
class SimpleFieldContext extends FormulaContextBase {

    /** The section that we need to communicate with */
    private final RecordDataSection  recordSection;

    /**
     * The section supplies both the evaluation kind of each field and its pre-evaluated value.
     */
    SimpleFieldContext( final RecordDataSection recordSection, final ReportDocument reportDoc) {
        super( reportDoc);
        this.recordSection = recordSection;
    }

    /** Return values for constant fields. For other type of fields, return null.
      *
      * @param operandField the field we ask about.
      * @return the <code>FormulaValue</code> value of the given constant field from the section,
      * or null for any other field.
      */
    public FormulaValue getCurValue( final OperandField operandField) throws FormulaEvaluationException {

        // check for correct field type
        if (!( operandField instanceof FieldDefinition2)) {
            // If execution continues past the failed check, null is returned.
            Assert.check( false, "The operand field " + operandField.getFormulaForm() + " is not an instance of FieldDefinition.");
            return null;
        }
        // 2)check for correct field value type.
        if ( operandField.getFormulaValueType() == FormulaValueType.unknown) {
            Assert.check( false, "The formula value type of the operand field " + operandField.getFormulaForm() + " is unknown.");
            return null;
        }

        // 3) check evaluation time. The field must be constant at this pass.
        final FieldDefinition2 field = (FieldDefinition2)operandField;
        // Unlike ConstantFieldContext, a non-constant field is not treated as an error. It gets
        // null without any check.
        if ( this.recordSection.valueConverter.getKind( field) == EvaluationType.CONSTANT) {
            // 4) return field value from pre-evaluated fields.

            return (FormulaValue)this.recordSection.getFieldValue( field);
        } else {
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
