/*
 * Turns crystal-syntax formula text into a tree of expression nodes by recursive descent: each
 * grammar level has a method that calls the next tighter one, so 'if' and ':=' bind loosest and
 * unary minus tightest. All methods share one cursor, pos, which skipBlanks, peek, accept and
 * readWord move past white space and comments; located stamps each node with the span from its
 * first token to the cursor. Each variable declared, read or assigned is recorded in the
 * FormulaInfo. A custom function's header must be read with parseFunctionHeader before
 * parseFormula, as both read from the shared cursor.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

/**
 * Parses formula text (crystal syntax) into expression nodes.
 * <pre>
 * formula    := [statement {';' statement}] [';']
 * statement  := 'Option' 'Loop' number | expression
 * expression := 'if' expression 'then' expression ['else' expression] | or [':=' expression]
 * or         := and {'or' and}          and := not {'and' not}        not := 'not' not | compare
 * compare    := concat [('=' | '&lt;&gt;' | '&lt;' | '&lt;=' | '&gt;' | '&gt;=') concat]
 * concat     := sum {'&amp;' sum}       sum := product {('+' | '-') product}
 * product    := unary {('*' | '/') unary}                  unary := '-' unary | primary
 * primary    := number | "string" | 'string' | true | false | {field} | '(' expression ')'
 *             | [scope] TypeVar name | name ['(' [expression {',' expression}] ')']
 * </pre>
 * Names are case-insensitive; '//' starts a comment that runs to the end of the line. A field in
 * braces is bound to the client's field of that formula form, or kept as a name node when the
 * client has none.
 */
class FormulaParser
{
    /**
     * Type keywords, matched in any letter case by typeIndex; the index found also picks the value
     * type in TYPE_VALUES and the spelling a VariableNode keeps, so both arrays must stay in the
     * same order.
     */
    private static final String[] TYPE_KEYWORDS = { "NumberVar", "CurrencyVar", "StringVar", "BooleanVar", "DateVar", "TimeVar", "DateTimeVar" };
    private static final FormulaValueType[] TYPE_VALUES = {
        FormulaValueType.number,
        FormulaValueType.fromValueType(com.dranetor.reports.common.value.ValueType.CURRENCY),
        FormulaValueType.string,
        FormulaValueType.bool,
        FormulaValueType.fromValueType(com.dranetor.reports.common.value.ValueType.DATE),
        FormulaValueType.fromValueType(com.dranetor.reports.common.value.ValueType.TIME),
        FormulaValueType.fromValueType(com.dranetor.reports.common.value.ValueType.DATE_TIME) };

    /** Words that cannot name a custom function or variable. */
    static final String[] KEYWORDS = { "if", "then", "else", "and", "or", "not", "true", "false", "option", "loop",
        "local", "global", "shared", "numbervar", "currencyvar", "stringvar", "booleanvar", "datevar", "timevar", "datetimevar" };

    private final String text;
    /**
     * May be null: then braced fields stay name nodes and every variable, global or shared too,
     * goes to the info's own manager.
     */
    private final FormulaClient client;
    /**
     * Receives every variable the formula declares, reads or assigns, and its manager holds the
     * local variables.
     */
    private final FormulaInfo info;
    /**
     * Index of the next unread character; it moves forward except where peekWord and acceptWord
     * put it back to a saved position.
     */
    private int pos;

    /** @param info gives the formula's local variables and, through the client, the global ones */
    FormulaParser(String text, FormulaClient client, FormulaInfo info)
    {
        this.text = text;
        this.client = client;
        this.info = info;
    }

    /** @return the root node, or null when the text holds no statement */
    ExpressionNode parseFormula() throws FormulaException
    {
        ExpressionNodeList statements = new ExpressionNodeList();
        // start is the first token after leading blanks and comments, used as the start of a
        // multi-statement root.
        int start = this.skipBlanks();
        while (this.pos < this.text.length())
        {
            // Stray semicolons are skipped, so ';;x;' parses like 'x'.
            if (this.accept(";"))
            {
                continue;
            }
            statements.add(this.parseStatement());
            this.skipBlanks();
            // After a statement only the end of text or a semicolon may follow: in '1 2' the
            // cursor stands on '2' after 1 is parsed, so SemicolonExpected is thrown there.
            if (this.pos < this.text.length() && !this.accept(";"))
            {
                throw this.error("SemicolonExpected");
            }
            this.skipBlanks();
        }
        // Empty text, or text of only blanks, comments and semicolons, yields null.
        if (statements.size() == 0)
        {
            return null;
        }
        // A single statement is returned as it is, with no sequence node around it.
        if (statements.size() == 1)
        {
            return statements.get(0);
        }
        // Two or more statements go into one flat Semicolon node; its end is that of the last
        // statement, so trailing semicolons and blanks fall outside the span.
        MultiOperatorNode root = new MultiOperatorNode(ExpressionNodeType.Semicolon, statements);
        root.setLocation(start, statements.get(statements.size() - 1).getEndLocation());
        return root;
    }

    /**
     * Reads the argument list of a custom function, "Function (NumberVar x, StringVar s)", when
     * the text starts with one. The arguments become local variables of the formula.
     */
    FormulaVariable[] parseFunctionHeader() throws FormulaException
    {
        java.util.List parameters = new java.util.ArrayList();
        // Matches 'function' in any case as a whole word; without it the cursor is restored and an
        // empty array is returned, so ordinary formula text is left unread.
        if (this.acceptWord("function"))
        {
            if (!this.accept("("))
            {
                throw this.error("OpeningParenthesisExpected");
            }
            // 'Function ()' declares no argument and returns an empty array.
            if (!this.accept(")"))
            {
                do
                {
                    // Both words are read before checking, and typeIndex gives -1 for a missing or
                    // unknown type word, so 'Function (x)' throws ArgumentDeclarationExpected.
                    int typeIndex = this.typeIndex(this.readWord());
                    String name = this.readWord();
                    if (typeIndex < 0 || name == null)
                    {
                        throw this.error("ArgumentDeclarationExpected");
                    }
                    // Arguments become LOCAL variables in the info's manager, typed from
                    // TYPE_VALUES at the keyword's index; a name already declared with another
                    // type throws.
                    parameters.add(this.declare(name, FormulaVariable.Scope.LOCAL, TYPE_VALUES[typeIndex]));
                }
                while (this.accept(","));
                if (!this.accept(")"))
                {
                    throw this.error("ClosingParenthesisExpected");
                }
            }
        }
        // The array keeps the declaration order.
        return (FormulaVariable[]) parameters.toArray(new FormulaVariable[parameters.size()]);
    }

    private ExpressionNode parseStatement() throws FormulaException
    {
        int start = this.skipBlanks();
        // 'Option Loop n' becomes an OptionNode carrying n; both words are matched in any letter
        // case.
        if (this.acceptWord("option"))
        {
            if (!this.acceptWord("loop"))
            {
                throw this.error("LoopExpected");
            }
            this.skipBlanks();
            int numberStart = this.pos;
            // Only plain decimal digits are taken, with no sign or point, so 'Option Loop -5'
            // throws NumberExpected.
            while (this.pos < this.text.length() && Character.isDigit(this.text.charAt(this.pos)))
            {
                this.pos++;
            }
            if (numberStart == this.pos)
            {
                throw this.error("NumberExpected");
            }
            OptionNode node = new OptionNode(Long.parseLong(this.text.substring(numberStart, this.pos)));
            // The node spans from 'Option' to the last digit.
            node.setLocation(start, this.pos);
            return node;
        }
        return this.parseExpression();
    }

    private ExpressionNode parseExpression() throws FormulaException
    {
        int start = this.skipBlanks();
        // 'if' is tried before anything else, so condition, then-part and else-part are each full
        // expressions and may hold further ifs. An 'else' goes to the innermost if: in 'if a then
        // if b then 1 else 2' the inner call reads 'else 2' before returning.
        if (this.acceptWord("if"))
        {
            ExpressionNode condition = this.parseExpression();
            if (!this.acceptWord("then"))
            {
                throw this.error("ThenExpected");
            }
            ExpressionNode thenPart = this.parseExpression();
            // Without 'else' the else-part is null.
            ExpressionNode elsePart = this.acceptWord("else") ? this.parseExpression() : null;
            return this.located(new ConditionalNode(condition, thenPart, elsePart), start);
        }
        ExpressionNode left = this.parseOr();
        // ':=' is looked for only after a whole or-expression, and its right side is a full
        // expression, so 'a := b := 1' nests as a := (b := 1).
        if (this.accept(":="))
        {
            // The target must be a variable node, that is a declaration such as 'NumberVar x' or a
            // name this formula declared before; '1 := 2' throws VariableExpected.
            if (!(left instanceof VariableNode))
            {
                throw this.error("VariableExpected");
            }
            ExpressionNode right = this.parseExpression();
            // The variable is marked as assigned once its right side is parsed; for a global or
            // shared variable this also sets the info's side-effect flags.
            this.info.addVariable(((VariableNode) left).getVariable(), true);
            return this.located(new BinaryOperatorNode(ExpressionNodeType.Assign, left, right), start);
        }
        return left;
    }

    private ExpressionNode parseOr() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode first = this.parseAnd();
        // peekWord looks without moving the cursor, so a lone operand comes back unwrapped, with
        // no Or node of one.
        if (!this.peekWord("or"))
        {
            return first;
        }
        // All operands go into one flat node: 'a or b or c' gives a single Or with three operands,
        // not nested pairs; parseAnd does the same for 'and'.
        ExpressionNodeList operands = new ExpressionNodeList();
        operands.add(first);
        while (this.acceptWord("or"))
        {
            operands.add(this.parseAnd());
        }
        return this.located(new MultiOperatorNode(ExpressionNodeType.Or, operands), start);
    }

    private ExpressionNode parseAnd() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode first = this.parseNot();
        if (!this.peekWord("and"))
        {
            return first;
        }
        ExpressionNodeList operands = new ExpressionNodeList();
        operands.add(first);
        while (this.acceptWord("and"))
        {
            operands.add(this.parseNot());
        }
        return this.located(new MultiOperatorNode(ExpressionNodeType.And, operands), start);
    }

    private ExpressionNode parseNot() throws FormulaException
    {
        int start = this.skipBlanks();
        if (this.acceptWord("not"))
        {
            // 'not' binds looser than comparison and recurses, so 'not a = b' negates the
            // comparison and 'not not x' nests two Not nodes.
            return this.located(new UnaryOperatorNode(ExpressionNodeType.Not, this.parseNot()), start);
        }
        return this.parseComparison();
    }

    private ExpressionNode parseComparison() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode left = this.parseConcat();
        ExpressionNodeType type = null;
        // Two-character operators are tried first, so '<=' is not read as '<' followed by '='.
        if (this.accept("<>"))
        {
            type = ExpressionNodeType.NotEqual;
        }
        else if (this.accept("<="))
        {
            type = ExpressionNodeType.LessOrEqual;
        }
        else if (this.accept(">="))
        {
            type = ExpressionNodeType.GreaterOrEqual;
        }
        else if (this.accept("<"))
        {
            type = ExpressionNodeType.Less;
        }
        else if (this.accept(">"))
        {
            type = ExpressionNodeType.Greater;
        }
        else if (this.peek("=") && !this.peek("=="))
        {
            // A single '=' is equality; '==' is not taken and is left unread.
            this.accept("=");
            type = ExpressionNodeType.Equal;
        }
        if (type == null)
        {
            return left;
        }
        // Only one comparison is read: in 'a < b < c' the second '<' stays unread, and at top
        // level parseFormula then throws SemicolonExpected.
        return this.located(new BinaryOperatorNode(type, left, this.parseConcat()), start);
    }

    private ExpressionNode parseConcat() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode left = this.parseSum();
        // Each '&' wraps the node built so far, so 'a & b & c' gives ((a & b) & c), both nodes
        // starting at a.
        while (this.accept("&"))
        {
            left = this.located(new BinaryOperatorNode(ExpressionNodeType.Concatenate, left, this.parseSum()), start);
        }
        return left;
    }

    private ExpressionNode parseSum() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode left = this.parseProduct();
        while (true)
        {
            if (this.accept("+"))
            {
                // Sums are left-associative: '10 - 3 - 2' builds (10 - 3) - 2, which is 5, not 9.
                left = this.located(new BinaryOperatorNode(ExpressionNodeType.Plus, left, this.parseProduct()), start);
            }
            else if (this.peek("-") && !this.peek("->"))
            {
                // A '-' directly followed by '>' ends the sum instead of subtracting, leaving '->'
                // unread.
                this.accept("-");
                left = this.located(new BinaryOperatorNode(ExpressionNodeType.Minus, left, this.parseProduct()), start);
            }
            else
            {
                return left;
            }
        }
    }

    private ExpressionNode parseProduct() throws FormulaException
    {
        int start = this.skipBlanks();
        ExpressionNode left = this.parseUnary();
        // Products are left-associative too: '12 / 3 / 2' builds (12 / 3) / 2, which is 2.
        while (true)
        {
            if (this.accept("*"))
            {
                left = this.located(new BinaryOperatorNode(ExpressionNodeType.Multiply, left, this.parseUnary()), start);
            }
            else if (this.peek("/") && !this.peek("//"))
            {
                this.accept("/");
                left = this.located(new BinaryOperatorNode(ExpressionNodeType.Divide, left, this.parseUnary()), start);
            }
            else
            {
                return left;
            }
        }
    }

    private ExpressionNode parseUnary() throws FormulaException
    {
        int start = this.skipBlanks();
        // Minus signs are never part of a number literal; each becomes a Negate node around the
        // next unary, so '--5' is Negate(Negate(5)) and '-a * b' is (-a) * b.
        if (this.accept("-"))
        {
            return this.located(new UnaryOperatorNode(ExpressionNodeType.Negate, this.parseUnary()), start);
        }
        return this.parsePrimary();
    }

    private ExpressionNode parsePrimary() throws FormulaException
    {
        int start = this.skipBlanks();
        // Reached when an operand is wanted at the end of text, as in '1 +'.
        if (this.pos >= this.text.length())
        {
            throw this.error("UnexpectedEndOfFormula");
        }
        char c = this.text.charAt(this.pos);
        // A number starts with a digit, or with a point followed by a digit, so '.5' is a number
        // while a lone '.' is not.
        if (Character.isDigit(c) || (c == '.' && this.pos + 1 < this.text.length() && Character.isDigit(this.text.charAt(this.pos + 1))))
        {
            // Digits and points are taken as one run, so '1.2.3' reaches Double.parseDouble and
            // throws InvalidNumber; a letter ends the run, so in '1e5' only 1 is read here.
            while (this.pos < this.text.length() && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.'))
            {
                this.pos++;
            }
            try
            {
                double d = Double.parseDouble(this.text.substring(start, this.pos));
                return this.located(new ConstantNode(NumberValue.fromDouble(d)), start);
            }
            catch (NumberFormatException e)
            {
                throw this.error("InvalidNumber");
            }
        }
        // Either quote starts a string and only the same quote ends it, so "It's" holds an
        // apostrophe without doubling; there are no backslash escapes.
        if (c == '"' || c == '\'')
        {
            StringBuilder s = new StringBuilder();
            this.pos++;
            while (true)
            {
                if (this.pos >= this.text.length())
                {
                    throw this.error("UnterminatedString");
                }
                char d = this.text.charAt(this.pos++);
                // For 'It''s' the first quote of the pair is followed by another, so the cursor
                // skips the second and one quote is appended; a quote followed by anything else
                // closes the string.
                if (d == c)
                {
                    // a doubled quote stands for one quote character
                    if (this.pos < this.text.length() && this.text.charAt(this.pos) == c)
                    {
                        this.pos++;
                    }
                    else
                    {
                        break;
                    }
                }
                s.append(d);
            }
            return this.located(new ConstantNode(StringValue.fromString(s.toString())), start);
        }
        if (c == '{')
        {
            // A field runs to the first '}' after the '{', with no nesting and no quoting inside;
            // the formula form kept includes both braces, as in '{@name}'.
            int close = this.text.indexOf('}', this.pos);
            if (close < 0)
            {
                throw this.error("UnterminatedField");
            }
            this.pos = close + 1;
            String formulaForm = this.text.substring(start, this.pos);
            // With no client, or when the client knows no field of that form, a FieldNameNode
            // keeps the text; otherwise a FieldValueNode is bound to the field.
            OperandField field = this.client == null ? null : this.client.getFieldByFormulaForm(formulaForm);
            ExpressionNode node = field == null ? (ExpressionNode) new FieldNameNode(formulaForm) : new FieldValueNode(field);
            return this.located(node, start);
        }
        if (c == '(')
        {
            this.pos++;
            ExpressionNode inner = this.parseExpression();
            if (!this.accept(")"))
            {
                throw this.error("ClosingParenthesisExpected");
            }
            // Grouping makes no node: the inner expression is returned with its own span, which
            // excludes the parentheses.
            return inner;
        }
        // A word is letters, digits and '_', not starting with a digit; anything else here, such
        // as '#', throws UnexpectedCharacter.
        String word = this.readWord();
        if (word == null)
        {
            throw this.error("UnexpectedCharacter");
        }
        // true and false are matched in any letter case.
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false"))
        {
            return this.located(new ConstantNode(BooleanValue.fromBoolean(word.equalsIgnoreCase("true"))), start);
        }
        // A scope word, as FormulaVariable.Scope.fromKeyword reads it, must be followed by a type
        // keyword; without a scope the word itself is tested as a type.
        FormulaVariable.Scope scope = FormulaVariable.Scope.fromKeyword(word);
        int typeIndex = this.typeIndex(scope == null ? word : this.readWord());
        if (scope != null && typeIndex < 0)
        {
            throw this.error("VariableTypeExpected");
        }
        // A type keyword starts a declaration; with no scope word the variable is GLOBAL, so
        // 'NumberVar x' and 'Global NumberVar x' look up the same variable.
        if (typeIndex >= 0)
        {
            String name = this.readWord();
            if (name == null)
            {
                throw this.error("VariableNameExpected");
            }
            FormulaVariable variable = this.declare(name, scope == null ? FormulaVariable.Scope.GLOBAL : scope, TYPE_VALUES[typeIndex]);
            // A declaration node keeps the type keyword as spelled in TYPE_KEYWORDS; a plain use
            // below passes null instead.
            return this.located(new VariableNode(variable, TYPE_KEYWORDS[typeIndex]), start);
        }
        // Any other word is first looked up as a variable this formula already knows, and such a
        // use is recorded as a read, not an assignment.
        FormulaVariable variable = this.findVariable(word);
        if (variable != null)
        {
            this.info.addVariable(variable, false);
            return this.located(new VariableNode(variable, null), start);
        }
        // Otherwise the word is a function call, with or without parentheses: 'Today' and
        // 'Today()' both give a FunctionNode with no arguments. The name is not checked here, so
        // an undeclared variable name also becomes a call.
        ExpressionNodeList arguments = new ExpressionNodeList();
        if (this.accept("("))
        {
            if (!this.accept(")"))
            {
                do
                {
                    arguments.add(this.parseExpression());
                }
                while (this.accept(","));
                if (!this.accept(")"))
                {
                    throw this.error("ClosingParenthesisExpected");
                }
            }
        }
        return this.located(new FunctionNode(word, arguments), start);
    }

    private FormulaVariable declare(String name, FormulaVariable.Scope scope, FormulaValueType type) throws FormulaException
    {
        // Local variables, and every variable when there is no client, live in the info's own
        // manager; global and shared ones live in the client's global manager.
        FormulaVariableManager manager = scope == FormulaVariable.Scope.LOCAL || this.client == null
            ? this.info.getVariableManager() : this.client.getGlobalVariableManager();
        // A redeclaration with the same type reuses the variable found; with another type, as
        // 'NumberVar x' after 'StringVar x', it throws VariableRedeclaredWithOtherType.
        FormulaVariable variable = manager.getVariable(name, scope);
        if (variable == null)
        {
            variable = manager.addVariable(name, scope, type);
        }
        else if (variable.getValueType() != type)
        {
            throw this.error("VariableRedeclaredWithOtherType");
        }
        // Recording the declaration in the info is what lets findVariable later accept a global or
        // shared variable by name in this formula, so a declaration must come before its uses in
        // the text.
        this.info.addVariable(variable, false);
        return variable;
    }

    /** A variable this formula declared before, looked up local first. */
    private FormulaVariable findVariable(String name)
    {
        // Scopes are tried local first, so a local variable hides a global or shared one of the
        // same name.
        FormulaVariable.Scope[] scopes = { FormulaVariable.Scope.LOCAL, FormulaVariable.Scope.GLOBAL, FormulaVariable.Scope.SHARED };
        for (int i = 0; i < scopes.length; i++)
        {
            FormulaVariable v = this.info.getVariableManager().getVariable(name, scopes[i]);
            // For global and shared scopes the info's manager is asked first and the client's
            // global manager second.
            if (v == null && this.client != null && scopes[i] != FormulaVariable.Scope.LOCAL)
            {
                v = this.client.getGlobalVariableManager().getVariable(name, scopes[i]);
                if (v != null && !this.info.getVariables().contains(v))
                {
                    // a global variable is only known in a formula that declares it
                    v = null;
                }
            }
            if (v != null)
            {
                return v;
            }
        }
        return null;
    }

    private int typeIndex(String word)
    {
        // Case-insensitive; a null word or one that is no type keyword gives -1.
        for (int i = 0; word != null && i < TYPE_KEYWORDS.length; i++)
        {
            if (TYPE_KEYWORDS[i].equalsIgnoreCase(word))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The end is the cursor when the node is finished, which can lie past blanks or a comment that
     * a failed peek already skipped: in 'a + b ;' the Plus node ends at the ';'.
     */
    private ExpressionNode located(ExpressionNode node, int start)
    {
        node.setLocation(start, this.pos);
        return node;
    }

    /** Skips white space and comments. @return the position of the next token */
    private int skipBlanks()
    {
        // Parsers take the position returned as a node's start, so no node starts on a blank or
        // comment.
        while (this.pos < this.text.length())
        {
            char c = this.text.charAt(this.pos);
            if (Character.isWhitespace(c))
            {
                this.pos++;
            }
            else if (this.text.startsWith("//", this.pos))
            {
                // A comment ends at the next newline, which is consumed with it; a comment on the
                // last line runs to the end of text. Text inside string literals is read directly
                // by parsePrimary and never reaches here.
                int end = this.text.indexOf('\n', this.pos);
                this.pos = end < 0 ? this.text.length() : end + 1;
            }
            else
            {
                break;
            }
        }
        return this.pos;
    }

    private boolean peek(String token)
    {
        // Blanks and comments are skipped first, and the cursor stays past them even when the
        // token does not match.
        this.skipBlanks();
        return this.text.startsWith(token, this.pos);
    }

    private boolean accept(String token)
    {
        if (this.peek(token))
        {
            this.pos += token.length();
            return true;
        }
        return false;
    }

    /**
     * Whole words only: readWord reads all of 'order', so it never matches 'or'; the cursor is
     * restored either way, including any blanks readWord skipped.
     */
    private boolean peekWord(String word)
    {
        int save = this.pos;
        String next = this.readWord();
        this.pos = save;
        return word.equalsIgnoreCase(next);
    }

    /**
     * Consumes the word only on a match; on a mismatch the cursor goes back to where it stood,
     * before any skipped blanks.
     */
    private boolean acceptWord(String word)
    {
        int save = this.pos;
        if (word.equalsIgnoreCase(this.readWord()))
        {
            return true;
        }
        this.pos = save;
        return false;
    }

    private String readWord()
    {
        this.skipBlanks();
        int start = this.pos;
        while (this.pos < this.text.length() && (Character.isLetterOrDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '_'))
        {
            // A digit in first place stops the word at once, giving null, so numbers are never
            // read as words; letters of any script count, as Character.isLetterOrDigit accepts
            // them.
            if (this.pos == start && Character.isDigit(this.text.charAt(this.pos)))
            {
                break;
            }
            this.pos++;
        }
        return start == this.pos ? null : this.text.substring(start, this.pos);
    }

    /**
     * Both positions given to the exception are the cursor where parsing stopped; after a failed
     * acceptWord this lies before the blanks it skipped.
     */
    private FormulaException error(String key)
    {
        return new FormulaException(FormulaResources.getFactory(), key, this.pos, this.pos);
    }
}
