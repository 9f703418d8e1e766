/*
 * Walks a compiled formula's expression tree recursively and returns its value. evaluate
 * dispatches on node type. Constants and variables are read directly, field values come from the
 * context, and function nodes are resolved through the client's formula service. For binary
 * operators both sides are evaluated before binary combines them. A null operand under PROPAGATE
 * throws the private NullResult, which unwinds the recursion until run turns it into a null
 * result.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates one compiled formula in a context. Local variables live as long as this evaluator;
 * global and shared ones are read from and written to the context's global formula state.
 * A null operand value reads as the default value of its type, or, with
 * NullTreatment.PROPAGATE, makes the formula's result null.
 */
class FormulaEvaluator implements FormulaEnvironment
{
    /** thrown inside to end the evaluation with a null result */
    private static final class NullResult extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
    }

    private final FormulaInfo info;
    private final FormulaClient client;
    private final FormulaContext context;
    /**
     * Keys are variables of LOCAL scope and values their current FormulaValue, filled by setLocal
     * and by assignments.
     */
    private final Map locals = new HashMap();

    FormulaEvaluator(FormulaInfo info, FormulaClient client, FormulaContext context)
    {
        this.info = info;
        this.client = client;
        this.context = context;
    }

    public FormulaClient getFormulaClient()
    {
        return this.client;
    }

    public FormulaContext getFormulaContext()
    {
        return this.context;
    }

    public FormulaInfo getFormulaInfo()
    {
        return this.info;
    }

    /** Binds a local variable before the evaluation (custom function arguments). */
    void setLocal(FormulaVariable variable, FormulaValue value)
    {
        // A later assignment to the same variable in the formula replaces this value.
        this.locals.put(variable, value);
    }

    /**
     * A null root yields null. A NullResult thrown anywhere below ends the whole evaluation with
     * null, while a FormulaException passes out to the caller.
     */
    FormulaValue run(ExpressionNode root) throws FormulaException
    {
        if (root == null)
        {
            return null;
        }
        try
        {
            return this.evaluate(root);
        }
        catch (NullResult e)
        {
            return null;
        }
    }

    FormulaValue evaluate(ExpressionNode node) throws FormulaException
    {
        ExpressionNodeType type = node.getNodeType();
        if (type == ExpressionNodeType.Constant)
        {
            return ((ConstantNode) node).getValue();
        }
        if (type == ExpressionNodeType.FieldValue)
        {
            OperandField field = ((FieldValueNode) node).getField();
            // A missing field value becomes the default of the field's declared type, or aborts
            // the formula through checkNull under PROPAGATE.
            return this.checkNull(this.context.getCurValue(field), field.getFormulaValueType().toValueType());
        }
        if (type == ExpressionNodeType.FieldName)
        {
            // A field name still unbound when the formula runs fails with UnknownField, with the
            // name as the message argument.
            throw new FormulaEvaluationException(FormulaResources.getFactory(), "UnknownField", ((FieldNameNode) node).getFormulaForm());
        }
        if (type == ExpressionNodeType.Variable)
        {
            FormulaVariable v = ((VariableNode) node).getVariable();
            FormulaValue value = this.getVariable(v);
            // An unassigned variable reads as the default value of its declared type rather than
            // null.
            return value != null ? value : (FormulaValue) FieldValue.create(v.getValueType().toValueType());
        }
        if (type == ExpressionNodeType.Semicolon)
        {
            // Every statement runs in order for its side effects. The result is the last
            // statement's value, or null when the list is empty.
            MultiOperatorNode m = (MultiOperatorNode) node;
            FormulaValue last = null;
            for (int i = 0; i < m.size(); i++)
            {
                last = this.evaluate(m.get(i));
            }
            return last;
        }
        if (type == ExpressionNodeType.OptionLoop)
        {
            // An Option Loop statement yields no value, so as the last statement of a Semicolon
            // list it makes the formula's result null.
            return null;
        }
        if (type == ExpressionNodeType.And || type == ExpressionNodeType.Or)
        {
            // evaluation stops at the first operand that decides the result
            MultiOperatorNode m = (MultiOperatorNode) node;
            // stopOn is true for Or and false for And. For example, false and x returns false
            // without evaluating x. When no operand decides, the result is the opposite value, so
            // an empty list gives true for And and false for Or.
            boolean stopOn = type == ExpressionNodeType.Or;
            for (int i = 0; i < m.size(); i++)
            {
                // A non-boolean operand, null included, fails with BooleanRequired.
                if (this.asBoolean(this.evaluate(m.get(i))) == stopOn)
                {
                    return BooleanValue.fromBoolean(stopOn);
                }
            }
            return BooleanValue.fromBoolean(!stopOn);
        }
        if (type == ExpressionNodeType.Not)
        {
            return BooleanValue.fromBoolean(!this.asBoolean(this.evaluate(((UnaryOperatorNode) node).getOperand())));
        }
        if (type == ExpressionNodeType.Negate)
        {
            NumericValue n = this.asNumber(this.evaluate(((UnaryOperatorNode) node).getOperand()));
            // Currency stays currency under negation, so currency 5 becomes currency -5. Any other
            // numeric value becomes a plain number.
            return n instanceof CurrencyValue ? (FormulaValue) CurrencyValue.fromDouble(-n.getDouble()) : NumberValue.fromDouble(-n.getDouble());
        }
        if (type == ExpressionNodeType.IfThenElse)
        {
            ConditionalNode c = (ConditionalNode) node;
            if (this.asBoolean(this.evaluate(c.getCondition())))
            {
                return this.evaluate(c.getThenPart());
            }
            // Without an else part, a false condition yields null.
            return c.getElsePart() == null ? null : this.evaluate(c.getElsePart());
        }
        if (type == ExpressionNodeType.Function)
        {
            return this.call((FunctionNode) node);
        }
        // Every type not handled above is expected to be a binary operator node. A node of another
        // class fails the cast with ClassCastException.
        BinaryOperatorNode b = (BinaryOperatorNode) node;
        if (type == ExpressionNodeType.Assign)
        {
            // The right side is evaluated first, and the assigned value is also the expression's
            // result.
            FormulaValue value = this.evaluate(b.getRightOperand());
            FormulaVariable v = ((VariableNode) b.getLeftOperand()).getVariable();
            if (v.getScope() == FormulaVariable.Scope.LOCAL)
            {
                this.locals.put(v, value);
            }
            else if (this.context.getGlobalFormulaState() != null)
            {
                this.context.getGlobalFormulaState().setVariableValue(v, value);
            }
            return value;
        }
        // Both operands are evaluated, left first, with no short-circuit.
        FormulaValue left = this.evaluate(b.getLeftOperand());
        FormulaValue right = this.evaluate(b.getRightOperand());
        return this.binary(type, left, right);
    }

    FormulaValue binary(ExpressionNodeType type, FormulaValue left, FormulaValue right) throws FormulaException
    {
        if (type == ExpressionNodeType.Concatenate)
        {
            // Concatenation accepts any types. A null operand becomes an empty string, and other
            // non-strings use toString.
            return StringValue.fromString(this.asText(left) + this.asText(right));
        }
        if (type == ExpressionNodeType.Equal || type == ExpressionNodeType.NotEqual || type == ExpressionNodeType.Less
            || type == ExpressionNodeType.LessOrEqual || type == ExpressionNodeType.Greater || type == ExpressionNodeType.GreaterOrEqual)
        {
            // Comparisons reject null operands outright instead of applying the null treatment.
            if (left == null || right == null)
            {
                throw new FormulaEvaluationException(FormulaResources.getFactory(), "NullInComparison");
            }
            // Any two numeric values may be compared, such as a currency with a number.
            // Non-numeric operands must have exactly the same class, otherwise
            // TypesCannotBeCompared is thrown.
            if ((left instanceof NumericValue) != (right instanceof NumericValue) || (!(left instanceof NumericValue) && left.getClass() != right.getClass()))
            {
                throw new FormulaEvaluationException(FormulaResources.getFactory(), "TypesCannotBeCompared");
            }
            // The sign of order then picks the result for the six comparison types.
            int order = left.compareTo(right, this.stringComparator());
            boolean result;
            if (type == ExpressionNodeType.Equal)
            {
                result = order == 0;
            }
            else if (type == ExpressionNodeType.NotEqual)
            {
                result = order != 0;
            }
            else if (type == ExpressionNodeType.Less)
            {
                result = order < 0;
            }
            else if (type == ExpressionNodeType.LessOrEqual)
            {
                result = order <= 0;
            }
            else if (type == ExpressionNodeType.Greater)
            {
                result = order > 0;
            }
            else
            {
                result = order >= 0;
            }
            return BooleanValue.fromBoolean(result);
        }
        // Plus on two strings joins them, so "ab" + "cd" gives "abcd". A string with a number does
        // not match here and falls through to asNumber, which throws NumberRequired.
        if (type == ExpressionNodeType.Plus && left instanceof StringValue && right instanceof StringValue)
        {
            return StringValue.fromString(((StringValue) left).getString() + ((StringValue) right).getString());
        }
        // Dates work in whole days on CR date numbers, and only a date on the left is handled
        // here. For example, a date plus 3 is three days later. A number plus a date reaches
        // asNumber and fails.
        if ((type == ExpressionNodeType.Plus || type == ExpressionNodeType.Minus) && left instanceof DateValue)
        {
            if (right instanceof DateValue && type == ExpressionNodeType.Minus)
            {
                // the number of days between two dates
                return NumberValue.fromLong(DateValue.getCRDate((DateValue) left) - DateValue.getCRDate((DateValue) right));
            }
            // The shift uses the right operand's getLong value, and a non-numeric right side fails
            // with NumberRequired.
            long days = this.asNumber(right).getLong();
            return DateValue.fromCRDate(DateValue.getCRDate((DateValue) left) + (type == ExpressionNodeType.Plus ? days : -days));
        }
        // Everything else is arithmetic on doubles, and both operands must be numeric.
        NumericValue l = this.asNumber(left);
        NumericValue r = this.asNumber(right);
        double d;
        if (type == ExpressionNodeType.Plus)
        {
            d = l.getDouble() + r.getDouble();
        }
        else if (type == ExpressionNodeType.Minus)
        {
            d = l.getDouble() - r.getDouble();
        }
        else if (type == ExpressionNodeType.Multiply)
        {
            d = l.getDouble() * r.getDouble();
        }
        else
        {
            // Only an exact zero divisor is rejected; a very small nonzero divisor yields a very
            // large double.
            if (r.getDouble() == 0)
            {
                throw new FormulaEvaluationException(FormulaResources.getFactory(), "DivisionByZero");
            }
            d = l.getDouble() / r.getDouble();
        }
        // currency stays currency, except currency divided by currency which is a plain ratio
        boolean currency = (l instanceof CurrencyValue || r instanceof CurrencyValue)
            && !(type == ExpressionNodeType.Divide && l instanceof CurrencyValue && r instanceof CurrencyValue);
        // Currency 10 divided by number 4 gives currency 2.5, while currency 10 divided by
        // currency 4 gives number 2.5. A number times a currency gives currency.
        return currency ? (FormulaValue) CurrencyValue.fromDouble(d) : NumberValue.fromDouble(d);
    }

    private FormulaValue call(FunctionNode node) throws FormulaException
    {
        // Each evaluation of the node asks the client's formula service to resolve the function.
        FormulaFunctionDefinition function = this.client.getFormulaService().resolveFunction(node);
        FormulaValueReference[] references = new FormulaValueReference[node.size()];
        for (int i = 0; i < node.size(); i++)
        {
            ExpressionNode argument = node.get(i);
            FormulaValue value = this.evaluate(argument);
            // All arguments are evaluated first, left to right. A field argument keeps its field
            // in an OperandFieldReference so the function can tell which field it got; any other
            // argument wraps just its value.
            references[i] = argument instanceof FieldValueNode
                ? new OperandFieldReference(((FieldValueNode) argument).getField(), value)
                : (FormulaValueReference) new ValueReference(value);
        }
        if (function instanceof OperandFieldFunction)
        {
            // An operand-field function returns a field rather than a value. That field's current
            // value is then read from the context with the same null handling as a field
            // reference.
            OperandField field = ((OperandFieldFunction) function).evaluate(references, this);
            return this.checkNull(this.context.getCurValue(field), field.getFormulaValueType().toValueType());
        }
        if (function instanceof CustomFormulaFunction)
        {
            // A custom function runs its body in its own evaluator with this context, so its
            // locals are kept apart from this evaluator's locals.
            return ((CustomFormulaFunction) function).call(references, this.context);
        }
        // Any other function is cast to FormulaFunctionBase and receives this evaluator as its
        // environment.
        return ((FormulaFunctionBase) function).evaluate(references, this);
    }

    private FormulaValue getVariable(FormulaVariable v)
    {
        // Local variables come from the map. Others come from the global state, or are null when
        // the context has none, and the Variable branch turns null into a default value.
        if (v.getScope() == FormulaVariable.Scope.LOCAL)
        {
            return (FormulaValue) this.locals.get(v);
        }
        FormulaState state = this.context.getGlobalFormulaState();
        return state == null ? null : state.getVariableValue(v);
    }

    private FormulaValue checkNull(FormulaValue value, ValueType type)
    {
        if (value != null)
        {
            return value;
        }
        // Under PROPAGATE the NullResult escapes to run, which makes the whole formula null.
        // Otherwise the type's default value is used.
        if (this.info.getNullTreatment() == FormulaInfo.NullTreatment.PROPAGATE)
        {
            throw new NullResult();
        }
        return (FormulaValue) FieldValue.create(type);
    }

    private boolean asBoolean(FormulaValue value) throws FormulaException
    {
        if (value instanceof BooleanValue)
        {
            return ((BooleanValue) value).getBoolean();
        }
        throw new FormulaEvaluationException(FormulaResources.getFactory(), "BooleanRequired");
    }

    private NumericValue asNumber(FormulaValue value) throws FormulaException
    {
        if (value instanceof NumericValue)
        {
            return (NumericValue) value;
        }
        throw new FormulaEvaluationException(FormulaResources.getFactory(), "NumberRequired");
    }

    private String asText(FormulaValue value)
    {
        // Null becomes an empty string, so concatenating with a missing value still produces text.
        if (value == null)
        {
            return "";
        }
        return value instanceof StringValue ? ((StringValue) value).getString() : value.toString();
    }

    private Comparator stringComparator()
    {
        // Without a client, or with any method other than caseInsensitive, null is passed to
        // compareTo as the comparator.
        boolean ignoreCase = this.client != null && this.client.getStringComparisonMethod() == StringComparisonMethod.caseInsensitive;
        return ignoreCase ? String.CASE_INSENSITIVE_ORDER : null;
    }

    /** A function argument that is a plain value. */
    private static final class ValueReference implements FormulaValueReference
    {
        private final FormulaValue value;

        ValueReference(FormulaValue value)
        {
            this.value = value;
        }

        public FormulaValue getFormulaValue()
        {
            return this.value;
        }
    }
}
