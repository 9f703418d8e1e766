/*
 * Keeps running-total states in a list parallel to the summary keys, so state i belongs to key i.
 * update is called per detail record: for each key it tests the reset and evaluate conditions,
 * resets the state, accumulates the record's values and stores any new state object. getValue
 * finds a state by the identity of its running-total field. The constructor leaves the state list
 * empty, so setStates must fill it before update or getValue is used.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.ConditionRole;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.runningtotal.RunningTotalKey;
import com.dranetor.reports.totaller.runningtotal.RunningTotalState;

import java.util.ArrayList;
import java.util.List;

final class SummaryEvaluator
{
    private ArrayList states;
    private List summaryKeys;

    /**
     * The empty list first assigned to summaryKeys is replaced by the caller's list, and the
     * caller's list is kept by reference.
     */
    public SummaryEvaluator(List summaryKeys)
    {
        this.states = new ArrayList();
        this.summaryKeys = new ArrayList();

        this.summaryKeys = summaryKeys;
    }

    public FieldValue getValue(FieldDefinition2 fd) {
        RunningTotalState state = findState(fd);
        return state.getValue();
    }

    /**
     * Linear search by identity; the first key whose running total is fd wins. When nothing
     * matches, the assertion fires and null is returned.
     */
    private RunningTotalState findState(FieldDefinition2 fd)
    {
        int count = this.summaryKeys.size();
        for (int i = 0; i < count; i++) {
            if (((RunningTotalKey)this.summaryKeys.get(i)).getRunningTotal() == fd) {
                return (RunningTotalState)this.states.get(i);
            }
        }
        Assert.check(false);
        return null;
    }

    public void update(DetailSection rec)
        throws DataEngineException
    {
        int count = this.summaryKeys.size();
        for (int i = 0; i < count; i++) {
            RunningTotalState state = (RunningTotalState)this.states.get(i);
            RunningTotalKey qk = (RunningTotalKey)this.summaryKeys.get(i);
            RunningTotalField rt = qk.getRunningTotal();
            FieldDefinition2 rdf = qk.getSummarizedField();
            FieldDefinition2 qdf = qk.getSecondaryField();

            boolean evaluateOnResetCondition = false;
            boolean evaluateOnEvalCondition = false;
            try {
                evaluateOnResetCondition = evaluateCondition(rt, rec, ConditionRole.RESET);
                evaluateOnEvalCondition = evaluateCondition(rt, rec, ConditionRole.EVALUATE);
            }
            catch (FieldException ex) {
                throw new DataEngineException(ex);
            }

            // Reset happens before accumulation. When both conditions fire on the same record, the
            // total restarts and then includes that record's value.
            RunningTotalState newState = state;
            if (evaluateOnResetCondition) {
                newState = state.reset();
            }

            // The secondary field is read only when the key has one; otherwise accumulate gets a
            // null second value.
            if (evaluateOnEvalCondition)
                try {
                    FieldValue rval = rec.getWorkingFieldValue(rdf);
                    FieldValue qval = null;
                    if (qdf != null) {
                        qval = rec.getWorkingFieldValue(qdf);
                    }
                    newState = newState.accumulate(qk, rval, qval);
                }
                catch (FieldException ex) {
                    throw new DataEngineException(ex);
                }
                catch (TotallerException ex) {
                    throw new DataEngineException(ex);
                }
            // The list entry is replaced only when reset or accumulate returned a different
            // object.
            if (newState != state)
                this.states.set(i, newState);
        }
    }

    /**
     * Returns whether the condition of the requested role fires for this record. Although the
     * variable is named doReset, the same result is used for the evaluate role. Codes other than 0
     * to 3 leave it false.
     */
    private boolean evaluateCondition(RunningTotalField rt, DetailSection rec, ConditionRole evaluateCondition)
        throws FieldException
    {
        boolean doReset = false;
        RunningTotalCondition condition = null;

        if (evaluateCondition == ConditionRole.RESET) {
            condition = rt.getResetCondition();
        } else if (evaluateCondition == ConditionRole.EVALUATE) {
            condition = rt.getEvaluateCondition();
        }

        switch (condition.getConditionKind().getCode()) {
        // Kind 0 never fires a reset and always fires evaluation.
        case 0:
            doReset = evaluateCondition == ConditionRole.EVALUATE;
            break;
        case 1:
            // Fires when the field value changes.
            FieldDefinition2 field = null;
            if (evaluateCondition == ConditionRole.RESET) {
                field = rt.getResetCondition().getField();
            }
            else if (evaluateCondition == ConditionRole.EVALUATE) {
                field = rt.getEvaluateCondition().getField();
            }

            FieldValue currentValue = rec.getCurrentFieldValue(field);
            FieldValue workingValue = rec.getWorkingFieldValue(field);

            // Fires when exactly one of the two values is null, or when both are present and
            // unequal; two nulls do not fire.
            if (((currentValue == null) && (workingValue != null)) || ((currentValue != null) && (workingValue != null) && (!currentValue.equals(workingValue))) || ((currentValue != null) && (workingValue == null)))
            {
                doReset = true;
            }

            break;
        case 2:
            // Fires on a change of the given group level or an outer one.
            int start = -1;
            if (evaluateCondition == ConditionRole.RESET) {
                start = rt.getResetCondition().getGroup().getLevel();
            }
            else if (evaluateCondition == ConditionRole.EVALUATE) {
                start = rt.getEvaluateCondition().getGroup().getLevel();
            }

            Assert.check(start >= 0);

            // For example, with a condition group at level 1, a group change starting at level 0
            // or 1 fires, while one starting at level 2 does not.
            if (rec.hasGroupChange()) {
                if (rec.getWorkingStart() <= start) {
                    doReset = true;
                }
            }
            break;
        case 3:
            // Fires when the formula evaluates to true.
            ReportFormula formula = null;
            if (evaluateCondition == ConditionRole.RESET) {
                formula = rt.getResetCondition().getFormula();
            }
            else {
                formula = rt.getEvaluateCondition().getFormula();
            }

            FieldValue fval = null;
            // Runtime formulas are evaluated against the record now; other formulas are read from
            // the record's working values.
            boolean runtime = formula.isRuntime();
            if (runtime) {
                try {
                    fval = formula.evaluate(rec);
                }
                catch (FormulaException ex) {
                    throw new FieldException(ex);
                }
            }
            else {
                fval = rec.getWorkingFieldValue(formula);
            }

            // A null result counts as false, and a non-null result must be a BooleanValue or the
            // cast fails.
            if ((fval != null) && (((BooleanValue)fval).equals(BooleanValue.TRUE)))
            {
                doReset = true;
            }

            break;
        }

        return doReset;
    }

    /**
     * Returns the live internal list, so changes made through it alter this evaluator.
     */
    public ArrayList getStates() {
        return this.states;
    }

    /**
     * The size must equal the key count. Each entry is rebuilt as a copy taken with false,
     * cleared, and then combined with the source state. The clear() call at the start drops any
     * states held before.
     */
    public void setStates(ArrayList states) throws TotallerException
    {
        Assert.check(states.size() == this.summaryKeys.size());

        this.states.clear();
        int count = states.size();
        for (int i = 0; i < count; i++) {
            RunningTotalState state = (RunningTotalState)states.get(i);
            RunningTotalState newState = RunningTotalState.copy(state, false);
            newState.clear();
            newState = newState.combine(state);
            this.states.add(newState);
        }
    }
}
