/*
 * Works out the grouping level of a field for a report formula. evaluate takes the field from the
 * first argument and rejects anything that is not a FieldDefinition2. It then walks the report's
 * groups in order, using the view taken from the formula client, and compares each group's
 * condition field with the argument. The result is the 1-based position of the first match, or 0
 * when no group is conditioned on that field. validate always declares a number result whatever
 * the arguments are, and null arguments are refused.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.groupinglevel;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.log4j.Logger;

/**
 * Implements code to evaluate the value for function GroupingLevel
 */
public class GroupingLevel extends FormulaFunctionBase
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctions.java");

    public GroupingLevel(String sInternalID, String sCrystal2AuthoredName, FormulaFunctionArgumentDefinition[] argumentDefinitions)
    {
        super(sInternalID, sCrystal2AuthoredName, argumentDefinitions);
    }

    public boolean allowCompileTimeEvaluation()
    {
        return true;
    }

    public boolean allowNullArguments()
    {
        return false;
    }

    public boolean isFieldValue()
    {
        return false;
    }

    public boolean isVariableValue()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
    {
        // The first argument must be an OperandFieldReference, or the cast fails before any check
        // runs; only its operand field is used.
        OperandField field = ((OperandFieldReference)arguments[0]).getOperandField();

        if (!(field instanceof FieldDefinition2))
        {
            //throw invalid argument error
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(),"FieldRequiredHere", 0);
        }
        // The argument error above points at argument index 0, which is the only argument this
        // function reads.
        FieldDefinition2 theField = (FieldDefinition2)field;

        ReportDefinitionView view = ((ReportFormulaClient)formulaEnvironment.getFormulaClient()).getContext();
        int numGroups = view.getGroupCount();
        // Levels are reported 1-based. With three groups whose second group (index 1) is
        // conditioned on the field, the loop returns 2. With no groups the loop body never runs
        // and the result is 0.
        for (int level = 0;level < numGroups; level++)
        {
            SectionLayout.GroupAreaPair groupLayout = view.getGroupAreaPair(level);
            Assert.check(groupLayout != null,
                "The group area pair is null.");
            // The comparison is by reference, so only the very field object held by the group
            // counts as a match, not an equal copy of it.
            if (theField == groupLayout.getGroupHolder().getConditionField())
            {
                return NumberValue.fromLong((long)(level + 1));
            }
        }
        return NumberValue.fromLong(0L);
    }
}
