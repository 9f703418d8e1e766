package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The text of one formula and what compiling it found: the compiled code, the result type, the
 * operand fields, functions and variables it uses, and what it depends on. Invalidating drops
 * all compile results; the text stays.
 */
public class FormulaInfo
{
    /** The language a formula is written in. */
    public static final class Syntax
    {
        public static final Syntax crystalSyntax = new Syntax(0);
        public static final Syntax basicSyntax = new Syntax(1);

        private final int value;

        private Syntax(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return this.value;
        }

        /** Unknown codes read as crystal syntax. */
        public static Syntax fromInt(int value)
        {
            return value == 1 ? basicSyntax : crystalSyntax;
        }
    }

    /** What a null operand value does in a formula. */
    public static final class NullTreatment
    {
        /** A null value is read as the default value of its type (0, "", false...). */
        public static final NullTreatment DEFAULT = new NullTreatment(1);
        /** A null value makes the whole formula null (stored code 0, the SDK's "as exception"). */
        public static final NullTreatment PROPAGATE = new NullTreatment(0);

        private final int value;

        private NullTreatment(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return this.value;
        }

        /** Code 0 reads as PROPAGATE; the other codes (1, 2) as DEFAULT. */
        public static NullTreatment fromInt(int value)
        {
            return value == 0 ? PROPAGATE : DEFAULT;
        }
    }

    /** When a formula is evaluated. */
    public static final class EvaluationTiming
    {
        public static final EvaluationTiming DEFAULT = new EvaluationTiming(0);
        public static final EvaluationTiming RECORD = new EvaluationTiming(1);
        public static final EvaluationTiming GROUP = new EvaluationTiming(2);
        public static final EvaluationTiming PRINT = new EvaluationTiming(3);

        private final int value;

        private EvaluationTiming(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return this.value;
        }
    }

    /** Whether formula text is being checked only or compiled for use. */
    public static final class Mode
    {
        public static final Mode CHECK = new Mode();
        public static final Mode COMPILE = new Mode();

        private Mode()
        {
        }
    }

    /** The result of one successful compile; shared between copies, never changed. */
    public static final class CompiledCode
    {
        private final ExpressionNode root;
        private final FormulaValueType valueType;
        private final long loopLimit;

        CompiledCode(ExpressionNode root, FormulaValueType valueType, long loopLimit)
        {
            this.root = root;
            this.valueType = valueType;
            this.loopLimit = loopLimit;
        }

        ExpressionNode getRoot()
        {
            return this.root;
        }

        FormulaValueType getValueType()
        {
            return this.valueType;
        }

        long getLoopLimit()
        {
            return this.loopLimit;
        }
    }

    private final FormulaService service;
    private final FormulaDefinitionBase formula;
    private String text = "";
    private Syntax syntax = Syntax.crystalSyntax;
    private NullTreatment nullTreatment = NullTreatment.DEFAULT;
    private CompiledCode code;

    private final Set operandFields = new LinkedHashSet();
    private final Set functions = new LinkedHashSet();
    private final Set variables = new LinkedHashSet();
    private final Set assignedVariables = new LinkedHashSet();
    private final LocalVariables localVariables = new LocalVariables();
    private boolean dependsOnDateTime;
    private boolean dependsOnStringComparison;
    private boolean dependsOnToWordsFunction;
    private boolean hasSideEffectsOnVariables;
    private boolean hasSideEffectsOnSharedVariables;

    public FormulaInfo(FormulaService service, FormulaDefinitionBase formula)
    {
        this.service = service;
        this.formula = formula;
    }

    public FormulaDefinitionBase getFormula()
    {
        return this.formula;
    }

    public FormulaService getFormulaService()
    {
        return this.service;
    }

    public String getText()
    {
        return this.text;
    }

    /** Sets the text; the caller invalidates when it changed. */
    public void setText(String text, Syntax syntax)
    {
        this.text = text == null ? "" : text;
        this.syntax = syntax;
    }

    public Syntax getSyntax()
    {
        return this.syntax;
    }

    public NullTreatment getNullTreatment()
    {
        return this.nullTreatment;
    }

    public void setNullTreatment(NullTreatment nullTreatment)
    {
        this.nullTreatment = nullTreatment;
    }

    /** @return false when the field was already an operand */
    public boolean addOperandField(OperandField field)
    {
        return this.operandFields.add(field);
    }

    /** @return false when the field was not an operand */
    public boolean removeOperandField(OperandField field)
    {
        return this.operandFields.remove(field);
    }

    public Set getOperandFields()
    {
        return this.operandFields;
    }

    /** The functions (FormulaFunctionDefinition) the formula calls. */
    public Set getFunctions()
    {
        return Collections.unmodifiableSet(this.functions);
    }

    /** All variables (FormulaVariable) the formula declares or uses. */
    public Set getVariables()
    {
        return Collections.unmodifiableSet(this.variables);
    }

    /** The shared variables among them. */
    public Set getSharedVariables()
    {
        Set shared = new LinkedHashSet();
        for (Iterator i = this.variables.iterator(); i.hasNext();)
        {
            FormulaVariable v = (FormulaVariable) i.next();
            if (v.getScope() == FormulaVariable.Scope.SHARED)
            {
                shared.add(v);
            }
        }
        return shared;
    }

    /** The formula's own (local) variables. */
    public FormulaVariableManager getVariableManager()
    {
        return this.localVariables;
    }

    public boolean dependsOnGlobalVariables()
    {
        for (Iterator i = this.variables.iterator(); i.hasNext();)
        {
            if (((FormulaVariable) i.next()).getScope() != FormulaVariable.Scope.LOCAL)
            {
                return true;
            }
        }
        return false;
    }

    public boolean dependsOnSharedVariables()
    {
        return !this.getSharedVariables().isEmpty();
    }

    public boolean dependsOnDateTime()
    {
        return this.dependsOnDateTime;
    }

    public void dependsOnDateTime(boolean state)
    {
        this.dependsOnDateTime = state;
    }

    public boolean dependsOnStringComparison()
    {
        return this.dependsOnStringComparison;
    }

    public void dependsOnStringComparison(boolean state)
    {
        this.dependsOnStringComparison = state;
    }

    public boolean dependsOnToWordsFunction()
    {
        return this.dependsOnToWordsFunction;
    }

    public void dependsOnToWordsFunction(boolean state)
    {
        this.dependsOnToWordsFunction = state;
    }

    /** Whether the formula assigns a global or shared variable. */
    public boolean hasSideEffectsOnVariables()
    {
        return this.hasSideEffectsOnVariables;
    }

    public void hasSideEffectsOnVariables(boolean state)
    {
        this.hasSideEffectsOnVariables = state;
    }

    /** Whether the formula assigns a shared variable. */
    public boolean hasSideEffectsOnSharedVariables()
    {
        return this.hasSideEffectsOnSharedVariables;
    }

    public void hasSideEffectsOnSharedVariables(boolean state)
    {
        this.hasSideEffectsOnSharedVariables = state;
    }

    /** Whether the formula assigns the variable. */
    public boolean doesHaveSideEffectsOn(FormulaVariable variable)
    {
        return this.assignedVariables.contains(variable);
    }

    public boolean hasValidCode()
    {
        return this.code != null;
    }

    /** Compiled, but there is nothing to evaluate (empty text, or options only). */
    public boolean hasNoCode()
    {
        return this.code != null && this.code.getRoot() == null;
    }

    public boolean hasSameCode(CompiledCode other)
    {
        return this.code != null && this.code == other;
    }

    public CompiledCode duplicateCode()
    {
        return this.code;
    }

    /** The result type of the compiled formula; unknown until compiled. */
    public FormulaValueType getFormulaValueType()
    {
        return this.code == null ? FormulaValueType.unknown : this.code.getValueType();
    }

    public void invalidate()
    {
        this.onInvalidate();
    }

    /** Drops the compile results; subclasses undo what they linked to the operands first. */
    protected void onInvalidate()
    {
        this.code = null;
        this.operandFields.clear();
        this.functions.clear();
        this.variables.clear();
        this.assignedVariables.clear();
        this.localVariables.clear();
        this.dependsOnDateTime = false;
        this.dependsOnStringComparison = false;
        this.dependsOnToWordsFunction = false;
        this.hasSideEffectsOnVariables = false;
        this.hasSideEffectsOnSharedVariables = false;
    }

    CompiledCode getCode()
    {
        return this.code;
    }

    void addFunction(FormulaFunctionDefinition function)
    {
        this.functions.add(function);
    }

    void addVariable(FormulaVariable variable, boolean assigned)
    {
        this.variables.add(variable);
        if (assigned)
        {
            this.assignedVariables.add(variable);
            if (variable.getScope() != FormulaVariable.Scope.LOCAL)
            {
                this.hasSideEffectsOnVariables = true;
            }
            if (variable.getScope() == FormulaVariable.Scope.SHARED)
            {
                this.hasSideEffectsOnSharedVariables = true;
            }
        }
    }

    void setCode(CompiledCode code)
    {
        this.code = code;
        this.formula.formulaInfoUpdated();
    }

    /** The local variables of the formula, by lower-case name. */
    private static class LocalVariables implements FormulaVariableManager
    {
        private final Map byName = new HashMap();

        public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
        {
            FormulaVariable v = (FormulaVariable) this.byName.get(name.toLowerCase());
            return v != null && v.getScope() == scope ? v : null;
        }

        public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType valueType)
        {
            FormulaVariable v = this.getVariable(name, scope);
            if (v == null)
            {
                v = new FormulaVariable(name, scope, valueType);
                this.byName.put(name.toLowerCase(), v);
            }
            return v;
        }

        void clear()
        {
            this.byName.clear();
        }
    }
}
