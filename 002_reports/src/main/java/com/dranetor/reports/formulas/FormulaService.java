/*
 * Parses, type-checks and runs the formulas of one report client, and publishes that client's
 * compiled custom functions so that other formulas can call them. compile binds each node through
 * check, checkCall and resolveFunction, then stores the body, the result type and any loop limit
 * in the formula's FormulaInfo. evaluate compiles lazily and runs the stored body. For a custom
 * function, compile also records the header's parameter variables in the parameters map, and
 * publish and unpublish read them from there, so a custom function must compile successfully
 * before it can be published. Every parse, compile and conversion refuses any syntax other than
 * crystal.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses, compiles and evaluates the formulas of one client (a report). Compiling binds the
 * formula's fields, functions and variables, checks the function arguments and works out the
 * result type; the results are kept in the formula's FormulaInfo. Only crystal syntax is read.
 */
public class FormulaService
{
    /**
     * Handed to every parser and evaluator this service creates.
     */
    private final FormulaClient client;
    /**
     * Each service owns its own manager, so functions published here are looked up only by this
     * service's formulas.
     */
    private final FunctionManager functionManager;
    /** custom function -> its argument variables, from its last compile */
    private final java.util.Map parameters = new java.util.HashMap();

    public FormulaService(FormulaClient client)
    {
        this.client = client;
        this.functionManager = new FunctionManager();
    }

    public FormulaClient getClient()
    {
        return this.client;
    }

    public FunctionManager getFunctionManager()
    {
        return this.functionManager;
    }

    /** Whether the name can name a custom function or variable: a letter or '_', then letters, digits or '_', and no keyword. */
    public static boolean isValidFormulaLanguageName(String name)
    {
        // Example: "_total1" passes this test and the next loop, while "1total" and "" fail here.
        if (name == null || name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
        {
            return false;
        }
        for (int i = 1; i < name.length(); i++)
        {
            if (!(Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_'))
            {
                return false;
            }
        }
        // The comparison ignores case, so a keyword in any capitalisation is refused.
        for (int i = 0; i < FormulaParser.KEYWORDS.length; i++)
        {
            if (FormulaParser.KEYWORDS[i].equalsIgnoreCase(name))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The functions formulas may call that the filter accepts, sorted by name. Each exists and is
     * shown in crystal syntax, the only syntax read.
     */
    public FormulaLanguageFunctionObject[] getFunctions(FormulaLanguageFunctionFilter filter)
    {
        // The same one-element array is passed as both syntax lists of every function object.
        FormulaInfo.Syntax[] syntaxes = { FormulaInfo.Syntax.crystalSyntax };
        List functions = new ArrayList();
        // Covers every function in the manager, including custom functions added by publish.
        for (Iterator i = this.functionManager.getFunctions().iterator(); i.hasNext();)
        {
            FormulaFunctionDefinition definition = (FormulaFunctionDefinition) i.next();
            FormulaFunctionArgumentDefinition[] definitions = definition.getArguments();
            FormulaLanguageFunctionArgumentObject[] arguments = new FormulaLanguageFunctionArgumentObject[definitions.length];
            for (int a = 0; a < definitions.length; a++)
            {
                arguments[a] = new FormulaLanguageFunctionArgumentObject(definitions[a].getName(), definitions[a].getType().getValueType());
            }
            FormulaLanguageFunctionObject function = new FormulaLanguageFunctionObject(definition.getName(), syntaxes, syntaxes, arguments);
            // A null filter accepts everything; the filter judges the finished object, not the
            // definition.
            if (filter == null || filter.accepts(function))
            {
                functions.add(function);
            }
        }
        // Collections.sort is stable, so names that differ only in case keep the manager's
        // iteration order.
        java.util.Collections.sort(functions, new java.util.Comparator()
        {
            public int compare(Object a, Object b)
            {
                return ((FormulaLanguageObject) a).getName().compareToIgnoreCase(((FormulaLanguageObject) b).getName());
            }
        });
        return (FormulaLanguageFunctionObject[]) functions.toArray(new FormulaLanguageFunctionObject[functions.size()]);
    }

    /** The keywords of a syntax (null: of every syntax read); none for a syntax that is not read. */
    public FormulaLanguageObject[] getKeywords(FormulaInfo.Syntax syntax)
    {
        // A null syntax is treated like crystal; any other syntax gets an empty array rather than
        // an exception.
        if (syntax != null && syntax != FormulaInfo.Syntax.crystalSyntax)
        {
            return new FormulaLanguageObject[0];
        }
        // New objects are built on each call, so callers may keep or change the array.
        FormulaLanguageObject[] keywords = new FormulaLanguageObject[FormulaParser.KEYWORDS.length];
        for (int i = 0; i < keywords.length; i++)
        {
            keywords[i] = new FormulaLanguageObject(FormulaParser.KEYWORDS[i]);
        }
        return keywords;
    }

    /** Whether the name is already taken by a function. */
    public boolean isDefinedFormulaLanguageName(String name)
    {
        // Only function names are consulted here; keywords are refused separately by
        // isValidFormulaLanguageName.
        return this.functionManager.isFunctionName(name);
    }

    /** Parses the formula's text. @return the root node, or null for a formula without statements */
    public ExpressionNode parse(FormulaDefinitionBase formula) throws FormulaException
    {
        FormulaInfo info = formula.getFormulaInfo();
        // Fails with SyntaxNotSupported before the text is read.
        this.checkSyntax(info);
        FormulaParser parser = new FormulaParser(info.getText(), this.client, info);
        if (formula instanceof CustomFunctionDefinition)
        {
            // The header has to be consumed first so that parseFormula starts at the body; the
            // parameter variables it returns are not needed here.
            parser.parseFunctionHeader();
        }
        return parser.parseFormula();
    }

    /** Writes a node tree back as formula text. */
    public String toFormulaText(ExpressionNode node, FormulaInfo.Syntax syntax) throws FormulaException
    {
        // Only crystal can be written; any other target throws with the syntax's numeric value.
        if (syntax != FormulaInfo.Syntax.crystalSyntax)
        {
            throw new FormulaException(FormulaResources.getFactory(), "SyntaxNotSupported", Integer.valueOf(syntax.value()));
        }
        StringBuilder text = new StringBuilder();
        node.appendText(text);
        return text.toString();
    }

    /** Rewrites the formula's text in another syntax; a formula already in it is left alone. */
    public void convertFormula(FormulaDefinitionBase formula, FormulaInfo.Syntax syntax) throws FormulaException
    {
        FormulaInfo info = formula.getFormulaInfo();
        // Returns before any syntax check, so asking for the current syntax never throws.
        if (info.getSyntax() == syntax)
        {
            return;
        }
        // Checks the source syntax, so only a crystal formula can be converted.
        this.checkSyntax(info);
        ExpressionNode root = this.parse(formula);
        // A formula without statements gets empty text in the new syntax without passing through
        // toFormulaText.
        info.setText(root == null ? "" : this.toFormulaText(root, syntax), syntax);
        // The text changed, so any compiled code for the old text is dropped.
        info.invalidate();
    }

    /**
     * Compiles the formula. Any earlier compile result is dropped first; on failure the formula is
     * left without valid code.
     */
    public void compile(FormulaDefinitionBase formula, FormulaContext context) throws FormulaException
    {
        FormulaInfo info = formula.getFormulaInfo();
        // Invalidating first means that an exception from any later step leaves the formula with
        // no code rather than stale code.
        info.invalidate();
        this.checkSyntax(info);
        FormulaParser parser = new FormulaParser(info.getText(), this.client, info);
        // Only a custom function has a header; other formulas get an empty parameter array.
        FormulaVariable[] parameters = formula instanceof CustomFunctionDefinition ? parser.parseFunctionHeader() : new FormulaVariable[0];
        ExpressionNode root = parser.parseFormula();
        long loopLimit = 0;
        ExpressionNode body = root;
        // A formula that is nothing but a loop option has no body to run: its type stays unknown
        // and the stored root is null.
        if (root instanceof OptionNode)
        {
            loopLimit = ((OptionNode) root).getLoopLimit();
            body = null;
        }
        // When there is no option, body and root are the same node, so checking root checks the
        // body.
        FormulaValueType type = body == null ? FormulaValueType.unknown : this.check(root, info, context);
        // When the first statement of a statement sequence is a loop option, the limit is taken
        // from it, but the whole sequence remains the body; without any option the limit stays 0.
        if (root != null && root.getNodeType() == ExpressionNodeType.Semicolon && ((MultiOperatorNode) root).get(0) instanceof OptionNode)
        {
            loopLimit = ((OptionNode) ((MultiOperatorNode) root).get(0)).getLoopLimit();
        }
        // Reached only when parsing and checking succeeded.
        info.setCode(new FormulaInfo.CompiledCode(body, type, loopLimit));
        if (formula instanceof CustomFunctionDefinition)
        {
            // Kept for publish, keyed by the definition object; a failed compile leaves the
            // earlier entry unchanged.
            this.parameters.put(formula, parameters);
        }
    }

    /** Compiles the formula unless it has valid code, and evaluates it. @return null for a formula without code */
    public FormulaValue evaluate(FormulaDefinitionBase formula, FormulaContext context) throws FormulaException
    {
        FormulaInfo info = formula.getFormulaInfo();
        // Compile errors propagate to the caller; nothing is evaluated when they occur.
        if (!info.hasValidCode())
        {
            this.compile(formula, context);
        }
        // A new evaluator is made for each call; the root is null for a formula that holds only a
        // loop option.
        return new FormulaEvaluator(info, this.client, context).run(info.getCode().getRoot());
    }

    /** The formula bound to the context for repeated evaluation. */
    public FieldExpression getFieldExpression(FormulaDefinitionBase formula, FormulaContext context, boolean lockForWriting, FieldExpression.Mode mode)
    {
        return new FieldExpression(formula, context, lockForWriting, mode);
    }

    /** Whether the custom function compiles in the context; a failure is not thrown. */
    public boolean isSuccessfullyCompiled(CustomFunctionDefinition function, FormulaContext context)
    {
        // Existing valid code counts as success without checking the given context again.
        if (function.getFormulaInfo().hasValidCode())
        {
            return true;
        }
        try
        {
            // A successful compile here also records the parameters that publish needs.
            this.compile(function, context);
            return true;
        }
        catch (FormulaException e)
        {
            return false;
        }
    }

    /**
     * Offers a compiled custom function to the formulas under its name, replacing an earlier
     * publication of the same function.
     */
    public void publish(CustomFunctionDefinition function, String[] categories) throws FormulaException
    {
        FormulaVariable[] params = (FormulaVariable[]) this.parameters.get(function);
        // Both checks are needed: a function whose text changed since its compile has been
        // invalidated and is refused even though its parameters are still recorded.
        if (params == null || !function.getFormulaInfo().hasValidCode())
        {
            throw new FormulaException(FormulaResources.getFactory(), "CustomFunctionNotCompiled", function.getFormulaForm());
        }
        FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[params.length];
        for (int i = 0; i < params.length; i++)
        {
            // Only string parameters keep their type; every other type, currency or date included,
            // is offered as a number argument.
            arguments[i] = new FormulaFunctionArgumentDefinition(params[i].getName(),
                params[i].getValueType() == FormulaValueType.string ? FormulaValueTypeReference.stringValue : FormulaValueTypeReference.numberValue);
        }
        FormulaFunctionDefinition old = null;
        // The earlier entry is found by identity of the definition, not by name, so after a rename
        // the entry under the old name is the one replaced.
        for (Iterator i = this.functionManager.getFunctions().iterator(); i.hasNext();)
        {
            FormulaFunctionDefinition published = (FormulaFunctionDefinition) i.next();
            if (published instanceof CustomFormulaFunction && ((CustomFormulaFunction) published).getDefinition() == function)
            {
                old = published;
            }
        }
        if (old != null)
        {
            // Removing before adding keeps a single entry for the definition.
            this.functionManager.removeFunction(old);
        }
        this.functionManager.addFunction(new CustomFormulaFunction(function, params, arguments, categories));
    }

    /** Withdraws the published custom function from the formulas (the inverse of publish). */
    public void unpublish(CustomFunctionDefinition function)
    {
        FormulaVariable[] params = (FormulaVariable[]) this.parameters.get(function);
        // The lookup uses the current name and the arity from the last compile; if either has
        // changed since publish, or the function was never compiled, nothing is removed.
        FormulaFunctionDefinition old = params == null ? null : this.functionManager.findFunction(function.getFormulaForm(), params.length);
        if (old instanceof CustomFormulaFunction && ((CustomFormulaFunction) old).getDefinition() == function)
        {
            this.functionManager.removeFunction(old);
        }
    }

    /**
     * The operand fields of the formula that appear only as arguments of calls of the function
     * (for instance the formula's reference to itself).
     */
    public List getOperandsToBeRemoved(FormulaDefinitionBase formula, FormulaFunctionDefinition function) throws FormulaException
    {
        ExpressionNode root = this.parse(formula);
        List inside = new ArrayList();
        List outside = new ArrayList();
        // The walk starts outside any call.
        this.collectFields(root, function, false, inside, outside);
        // A field used both inside and outside calls of the function is dropped. For example, a
        // field that appears both as an argument of the call and in a sum elsewhere in the formula
        // is kept in the formula.
        inside.removeAll(outside);
        return inside;
    }

    private void collectFields(ExpressionNode node, FormulaFunctionDefinition function, boolean inCall, List inside, List outside)
    {
        // A formula without statements parses to null, so both lists stay empty.
        if (node == null)
        {
            return;
        }
        if (node instanceof FieldValueNode)
        {
            OperandField field = ((FieldValueNode) node).getField();
            List target = inCall ? inside : outside;
            // Each list holds a field only once, however often it appears.
            if (!target.contains(field))
            {
                target.add(field);
            }
        }
        else if (node instanceof FunctionNode)
        {
            FunctionNode call = (FunctionNode) node;
            // Once inside a call of the function, nested calls of any function stay "inside". A
            // call is matched by resolving its name and argument count and comparing the result
            // with the function by identity.
            boolean isTarget = inCall || this.functionManager.findFunction(call.getName(), call.size()) == function;
            for (int i = 0; i < call.size(); i++)
            {
                this.collectFields(call.get(i), function, isTarget, inside, outside);
            }
        }
        else
        {
            // Nodes that are neither fields nor calls only pass the current state on to their
            // operands.
            for (Iterator i = children(node).iterator(); i.hasNext();)
            {
                this.collectFields((ExpressionNode) i.next(), function, inCall, inside, outside);
            }
        }
    }

    FormulaFunctionDefinition resolveFunction(FunctionNode node) throws FormulaException
    {
        FormulaFunctionDefinition function = this.functionManager.findFunction(node.getName(), node.size());
        if (function == null)
        {
            // A name known to the manager with a different arity gives WrongNumberOfArguments, for
            // instance a two-argument function called with three arguments; an unknown name gives
            // UnknownFunction.
            throw new FormulaException(FormulaResources.getFactory(),
                this.functionManager.isFunctionName(node.getName()) ? "WrongNumberOfArguments" : "UnknownFunction", node.getName());
        }
        return function;
    }

    private void checkSyntax(FormulaInfo info) throws FormulaException
    {
        if (info.getSyntax() != FormulaInfo.Syntax.crystalSyntax)
        {
            throw new FormulaException(FormulaResources.getFactory(), "SyntaxNotSupported", Integer.valueOf(info.getSyntax().value()));
        }
    }

    /** Binds and checks a node, recording what the formula uses. @return the node's result type */
    private FormulaValueType check(ExpressionNode node, FormulaInfo info, FormulaContext context) throws FormulaException
    {
        ExpressionNodeType type = node.getNodeType();
        if (type == ExpressionNodeType.Constant)
        {
            return FormulaValueType.fromValueType(((ConstantNode) node).getValue().getValueType());
        }
        if (type == ExpressionNodeType.FieldValue)
        {
            OperandField field = ((FieldValueNode) node).getField();
            // Each field the formula reads is recorded on the FormulaInfo.
            info.addOperandField(field);
            return field.getFormulaValueType();
        }
        if (type == ExpressionNodeType.FieldName)
        {
            // A field name still present at this point was not bound to a field, so compiling
            // fails.
            throw new FormulaException(FormulaResources.getFactory(), "UnknownField", ((FieldNameNode) node).getFormulaForm());
        }
        if (type == ExpressionNodeType.Variable)
        {
            return ((VariableNode) node).getVariable().getValueType();
        }
        // A loop option yields no value.
        if (type == ExpressionNodeType.OptionLoop)
        {
            return FormulaValueType.unknown;
        }
        if (type == ExpressionNodeType.Function)
        {
            return this.checkCall((FunctionNode) node, info, context);
        }
        // All operands are checked before the node's own type is chosen, so their fields and
        // functions are recorded and their errors are raised first.
        List operands = children(node);
        FormulaValueType[] types = new FormulaValueType[operands.size()];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = this.check((ExpressionNode) operands.get(i), info, context);
        }
        if (type == ExpressionNodeType.Semicolon || type == ExpressionNodeType.Assign)
        {
            // For an assignment the last operand is the assigned value.
            return types[types.length - 1];
        }
        if (type == ExpressionNodeType.IfThenElse)
        {
            // The type of the then-part is taken; the else-part is checked but its type is not
            // compared with it.
            return types[1];
        }
        if (type == ExpressionNodeType.Concatenate)
        {
            return FormulaValueType.string;
        }
        if (type == ExpressionNodeType.And || type == ExpressionNodeType.Or || type == ExpressionNodeType.Not)
        {
            return FormulaValueType.bool;
        }
        if (type == ExpressionNodeType.Negate)
        {
            return types[0];
        }
        if (types.length == 2 && (type == ExpressionNodeType.Equal || type == ExpressionNodeType.NotEqual || type == ExpressionNodeType.Less
            || type == ExpressionNodeType.LessOrEqual || type == ExpressionNodeType.Greater || type == ExpressionNodeType.GreaterOrEqual))
        {
            // If either side is a string, the FormulaInfo is flagged as depending on string
            // comparison.
            if (types[0] == FormulaValueType.string || types[1] == FormulaValueType.string)
            {
                info.dependsOnStringComparison(true);
            }
            return FormulaValueType.bool;
        }
        return arithmeticType(type, types[0], types[1]);
    }

    private static FormulaValueType arithmeticType(ExpressionNodeType type, FormulaValueType left, FormulaValueType right)
    {
        ValueType l = left.toValueType();
        ValueType r = right.toValueType();
        // Only a string on the left turns Plus into concatenation; a number plus a string falls
        // through to number.
        if (type == ExpressionNodeType.Plus && left == FormulaValueType.string)
        {
            return FormulaValueType.string;
        }
        if (l == ValueType.DATE)
        {
            // A date minus a date gives a number; any other operation with a date on the left
            // keeps the left operand's type.
            return type == ExpressionNodeType.Minus && r == ValueType.DATE ? FormulaValueType.number : left;
        }
        // Currency with number, as in currency times number, stays currency; currency divided by
        // currency becomes a plain number.
        boolean currency = l == ValueType.CURRENCY || r == ValueType.CURRENCY;
        if (type == ExpressionNodeType.Divide && l == ValueType.CURRENCY && r == ValueType.CURRENCY)
        {
            currency = false;
        }
        return currency ? FormulaValueType.fromValueType(ValueType.CURRENCY) : FormulaValueType.number;
    }

    private FormulaValueType checkCall(FunctionNode node, FormulaInfo info, FormulaContext context) throws FormulaException
    {
        FormulaFunctionDefinition function = this.resolveFunction(node);
        // The function is recorded even if one of its arguments fails below.
        info.addFunction(function);
        FormulaFunctionArgumentDefinition[] definitions = function.getArguments();
        // The function was found by name and argument count, so its definitions cover each index
        // of the call.
        FormulaValueReference[] references = new FormulaValueReference[node.size()];
        for (int i = 0; i < node.size(); i++)
        {
            ExpressionNode argument = node.get(i);
            FormulaValueType argumentType = this.check(argument, info, context);
            // The exception carries the index of the first argument that does not fit.
            if (!definitions[i].getType().accepts(argumentType))
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "WrongArgumentType", i);
            }
            // only literal arguments have a value at compile time
            final com.dranetor.reports.common.value.FormulaValue value = argument instanceof ConstantNode ? ((ConstantNode) argument).getValue() : null;
            // A field argument is wrapped together with its field; any other argument becomes a
            // reference whose value is the literal, or null when the argument is computed.
            references[i] = argument instanceof FieldValueNode
                ? new OperandFieldReference(((FieldValueNode) argument).getField(), value)
                : (FormulaValueReference) new FormulaValueReference()
                {
                    public com.dranetor.reports.common.value.FormulaValue getFormulaValue()
                    {
                        return value;
                    }
                };
        }
        // The function itself checks the argument references and decides the result type of the
        // call.
        return function.validate(references, new FormulaEvaluator(info, this.client, context));
    }

    /** The operand nodes of a node, in order. */
    static List children(ExpressionNode node)
    {
        // Constants, fields, variables and other leaf nodes yield an empty list.
        List list = new ArrayList();
        if (node instanceof MultiOperatorNode)
        {
            MultiOperatorNode m = (MultiOperatorNode) node;
            for (int i = 0; i < m.size(); i++)
            {
                list.add(m.get(i));
            }
        }
        else if (node instanceof BinaryOperatorNode)
        {
            list.add(((BinaryOperatorNode) node).getLeftOperand());
            list.add(((BinaryOperatorNode) node).getRightOperand());
        }
        else if (node instanceof UnaryOperatorNode)
        {
            list.add(((UnaryOperatorNode) node).getOperand());
        }
        else if (node instanceof ConditionalNode)
        {
            ConditionalNode c = (ConditionalNode) node;
            list.add(c.getCondition());
            list.add(c.getThenPart());
            // A conditional gives two operands without an else-part and three with one.
            if (c.getElsePart() != null)
            {
                list.add(c.getElsePart());
            }
        }
        else if (node instanceof FunctionNode)
        {
            FunctionNode f = (FunctionNode) node;
            for (int i = 0; i < f.size(); i++)
            {
                list.add(f.get(i));
            }
        }
        return list;
    }
}
