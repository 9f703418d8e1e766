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
  * A simple implementation for FormulaContext.
  * Only returns values for constant fields. 
  * Returns null for other types of fields.
  */
class ConstantFieldContext extends FormulaContextBase {

    /** The section that we need to communicate with */
    private final RecordDataSection  recordSection;

    /**
     * The section supplies both the evaluation kind of each field and its pre-evaluated value.
     */
    ConstantFieldContext( final RecordDataSection recordSection, final ReportDocument reportDoc) {
        super( reportDoc);
        this.recordSection = recordSection;
    }

    /** A simple implementation for FormulaContext.
      * Only returns values for constant fields. For other type fields, returns null.
      *
      * @param operandField the field we ask about.
      * @return the <code>FormulaValue</code> value of the given constant field from the section,
      * or null for any other field.
      */
    public FormulaValue getCurValue( final OperandField operandField) throws FormulaEvaluationException {

        // check for correct field type
        if (!( operandField instanceof FieldDefinition2)) {
            // If execution continues past the failed check, null is returned, so callers must
            // handle null.
            Assert.check( false, "The operand field " + operandField.getFormulaForm() + " is not an instance of FieldDefinition.");
            return null;
        }
        // 2)check for correct field value type.
        if ( operandField.getFormulaValueType() == FormulaValueType.unknown) {
            Assert.check( false, "The formula value type of the operand field " + operandField.getFormulaForm() + " is unknown.");
            return null;
        }

        // 3) check evaluation time. The field must be constant.
        final FieldDefinition2 field = (FieldDefinition2)operandField;
        // Only CONSTANT fields are answered. Any other kind is reported through the check and
        // yields null.
        if ( this.recordSection.valueConverter.getKind( field) == EvaluationType.CONSTANT) {
            // 4) return field value from pre-evaluated fields.

            return (FormulaValue) this.recordSection.getFieldValue( field);
        } else {
            // a constant formula referencing a non-constant field
            Assert.check( false, "The operand field " + operandField.getFormulaForm() + " of a constant formula is not constant.");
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
