/*
 * Evaluates report fields for one crosstab cell, picked by a primary and a secondary index where
 * -1 means that axis is not set. Crosstab formulas and deferred formulas that reference the
 * current row, column, grid value or summary value are run with this object as their context.
 * Summary fields resolve to values held in the slot chains of the report context. Every other
 * field and function call is passed to the report's normal formula context. Callers move between
 * cells with setIndices, which also discards variable values set while evaluating the previous
 * cell.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FieldValueException;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.FormulaFieldSource;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.formulafunctions.core.FormulaFunction;

/**
 * Serves as a FormulaContext2 to the formula engine, resolving summary values
 * from the crosstab slots at the current primary and secondary indices.
 */
public abstract class FormulaFieldEvaluator extends FormulaFieldSource implements FormulaContext2, com.dranetor.reports.formulas.FormulaContext
{
    /**
     * Shared source of the crosstab, its slot chains, the normal formula context and the formula
     * environment; the constructor rejects null.
     */
    final protected ReportContext reportContext;
    protected int primaryIndex;
    protected int secondaryIndex;
    /**
     * Created lazily by getGlobalFormulaState and kept across index changes; only its local
     * overrides are cleared.
     */
    private OverlayFormulaState globalState;

    /**
     * At least one index must be set, so a cell always has a row or a column to look up slots
     * from.
     */
    protected FormulaFieldEvaluator(ReportContext reportContext, int primaryIndex, int secondaryIndex)
    {
        Assert.check(primaryIndex != -1 || secondaryIndex != -1);
        Assert.check(reportContext != null);
        this.reportContext = reportContext;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    /**
     * Clearing the overrides keeps a variable assigned in one cell from being read in the next,
     * while the wrapped base state is left untouched.
     */
    public void setIndices(int primaryIndex, int secondaryIndex)
    {
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
        if (globalState != null)
        {
            globalState.clearOverrides();
        }
    }

    /**
     * A null definition yields null rather than an exception; formulas, database fields and
     * summaries are dispatched by type, in that order.
     */
    public FieldValue evaluateField(FieldDefinition2 fieldDef)
            throws FieldException
    {
        if (fieldDef == null)
        {
            return null;
        }
        if (fieldDef instanceof FormulaDefinition)
        {
            return evaluateFormula(fieldDef);
        }
        else if (fieldDef instanceof DatabaseFieldDefinition)
        {
            //this delegates to the normal formula context
            return evaluateViaContext(fieldDef);
        }
        else if (fieldDef instanceof GroupNameField2)
        {
            return evaluateSummary((GroupNameField2) fieldDef);
        }
        //everything other than formulas, summaries, or database fields is
        //delegated to the normal formula context
        return reportContext.getFormulaContext().evaluateField(fieldDef);
    }

    public FieldValue evaluateFunction(FormulaFunction formFunction)
    {
        return reportContext.getFormulaContext().evaluateFunction(formFunction);
    }


    /**
     * Returns null both when no slot matches the summarized field and when the matching slot is
     * empty.
     */
    private FieldValue evaluateSummary(GroupNameField2 summaryField) throws FieldException
    {
        FormulaSlot slot = findSlot(summaryField.getSourceField());
        if (slot != null)
        {
            return getSlotValue(slot);
        }
        else
        {
            return null;
        }
    }

    /**
     * True only for a deferred Formula that references at least one of the current row, current
     * column, grid value or summary value; any other ReportFormula gives false.
     */
    private final static boolean isDirectFormula(ReportFormula formula)
    {
        if (formula instanceof Formula)
        {
            Formula directFormula = (Formula) formula;
            return directFormula.getEvaluationInfo().isDeferred() && (directFormula.referencesCurrentRow()
                    || directFormula.referencesCurrentColumn()
                    || directFormula.referencesGridValue()
                    || directFormula.referencesSummaryValue());
        }
        return false;
    }

    private FieldValue evaluateFormula(FieldDefinition2 fieldDef)
            throws FieldException
    {
        ReportFormula formula = (ReportFormula) fieldDef;
        if (!formula.isCrosstabFormula() && !isDirectFormula(formula)) //If it's not a crosstab formula then just ask the formula context to evaluate it...
        {
            return reportContext.getFormulaContext().evaluateField(fieldDef);
        }
        try
        {
            // Passing this as the context routes the formula's operands back through getCurValue,
            // so nested summaries resolve against the same cell.
            return ((FormulaDefinition) fieldDef).evaluate(this);
        }
        catch (FormulaException e)
        {
            // The formula error is wrapped so callers only handle FieldException.
            throw new FieldException(e);
        }
    }

    private FieldValue evaluateViaContext(FieldDefinition2 dbField)
            throws FieldException
    {
        return reportContext.getFormulaContext().evaluateField(dbField);
    }


    /**
     * Searches the primary chain first, then the secondary one; with primaryIndex 3 and
     * secondaryIndex -1, a field missing from primary chain 3 gives null without touching any
     * secondary chain.
     */
    private FormulaSlot findSlot(final FieldDefinition2 field)
    {
        FormulaSlot slot = null;
        if (primaryIndex != -1)
        {
            slot = findInChain(reportContext.getPrimarySlot(primaryIndex, false), field);
        }
        if (slot != null)
        {
            return slot;
        }

        // a field summarized by the crosstab itself is not looked up in the secondary chain
        CrossTabBase crossTab = reportContext.getCrossTab();
        // Matching uses reference identity against each summary's field, so only the same
        // definition object stops the search.
        int max = crossTab.getSummaryCount();
        for (int i = 0; i < max; i++)
        {
            if (field == crossTab.getSummaryAt(i).getField())
            {
                return null;
            }
        }

        if (secondaryIndex != -1)
        {
            slot = findInChain(reportContext.getSecondarySlot(secondaryIndex, false), field);
        }
        return slot;
    }

    /**
     * Walks the chain from the given slot and returns the first slot whose summary's field is the
     * same object as the requested field, or null when the chain ends first.
     */
    private FormulaSlot findInChain(FormulaSlot slot, FieldDefinition2 field)
    {
        FormulaSlot found = null;
        while (found == null && slot != null)
        {
            if (field == (slot.getSummary(reportContext.getCrossTab())).getDefinition().getField())
            {
                found = slot;
            }
            slot = slot.getNext();
        }
        return found;
    }

    private FieldValue getSlotValue(FormulaSlot slot)
    {
        if (slot.isEmpty())
        {
            return null;
        }
        return slot.getValue();
    }

    /**
     * Operands are resolved by kind: functions and field definitions each go through this class's
     * own dispatch, and their results are cast to FormulaValue.
     */
    public FormulaValue getCurValue(OperandField opField)
            throws FieldValueException
    {
        if (opField instanceof FormulaFunction)
        {
            return (FormulaValue) evaluateFunction((FormulaFunction) opField);
        }
        else if (opField instanceof FieldDefinition2)
        {
            // A field whose value type is unknown fails the assertion and yields null instead of
            // being evaluated.
            if (opField.getFormulaValueType() == FormulaValueType.unknown)
            {
                Assert.check(false);
                return null;
            }
            try
            {
                return (FormulaValue) evaluateField((FieldDefinition2) opField);
            }
            catch (FieldException e)
            {
                // Field errors are rewrapped into the exception type the formula engine expects
                // from a context.
                throw new FieldValueException(e);
            }
        }
        else
        {
            Assert.check(false);
            return null;
        }
    }

    public FormulaValue getFieldValue(OperandField field)
            throws FieldValueException
    {
        return null;
    }

    public FormulaValue getPreviousValue(OperandField field)
            throws FieldValueException
    {
        return null;
    }

    /**
     * Stays null while the environment or its global state is missing; once created, the same
     * overlay is returned for every cell.
     */
    public FormulaState getGlobalFormulaState()
    {
        if (globalState == null && reportContext.getFormulaEnvironment() != null && reportContext.getFormulaEnvironment().getGlobalFormulaState() != null)
        {
            FormulaState baseState = reportContext.getFormulaEnvironment().getGlobalFormulaState();
            globalState = new OverlayFormulaState(baseState);
        }
        return globalState;
    }

    /**
     * With no formula environment there is no date or time to report, so null is returned.
     */
    public DateTimeValue getDateTime()
    {
        if (reportContext.getFormulaEnvironment() == null)
        {
            return null;
        }
        return reportContext.getFormulaEnvironment().getDateTime();
    }


    /**
     * Keeps variables set locally and falls back to the wrapped state for all others.
     */
    private static class OverlayFormulaState extends FormulaState
    {
        /**
         * Read only for variables this overlay has not overridden; writes go to the overlay.
         */
        private FormulaState baseState;

        private OverlayFormulaState(FormulaState baseState)
        {
            this.baseState = baseState;
        }

        /**
         * A variable present in the overrides is read from this state; any other variable is read
         * from the base state, so overridden values shadow the base ones.
         */
        public final FormulaValue getVariableValue(FormulaVariable var)
        {
            if (overrides.containsKey(var))
            {
                return super.getVariableValue(var);
            }
            return baseState.getVariableValue(var);
        }

        /**
         * Drops every local value, so later reads fall back to the base state again.
         */
        private void clearOverrides()
        {
            overrides.clear();
        }
    }

}
