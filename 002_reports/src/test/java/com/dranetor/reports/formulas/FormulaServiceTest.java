/*
 * Drives FormulaService through a small in-memory report: Report supplies field values, field
 * lookup, locale, case-insensitive string comparison and global variables, and builds Formula
 * objects whose FormulaInfo holds Crystal-syntax text. The tests evaluate expressions, compile
 * formulas to inspect what compiling records, parse formulas into node trees that are edited and
 * written back as text, and publish and unpublish custom functions. Each test makes its own
 * Report, and so its own service, so shared variables and published functions stay within one
 * test. The last test calls the number-to-words conversion directly.
 */
package com.dranetor.reports.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.functions.conversion.NumberToWords;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class FormulaServiceTest {
    /** A report with two fields, {T.A} = 5 and {T.S} = null, comparing strings without case. */
    private static class Report implements FormulaClient, FormulaVariableManager {
        /**
         * The service is built with this report as its client, so each Report has its own service.
         */
        final FormulaService service = new FormulaService(this);
        final FormulaState state = new FormulaState();
        /**
         * Keyed by the lower-cased name joined to the scope, so lookups ignore the name's case and
         * one name can exist once in each scope.
         */
        final Map<String, FormulaVariable> globals = new HashMap<String, FormulaVariable>();
        final OperandField a = field("{T.A}", FormulaValueType.number);
        final OperandField s = field("{T.S}", FormulaValueType.string);

        /**
         * Only field a has a value; every other field, s included, reads as null, which the
         * null-treatment test relies on.
         */
        public FormulaValue getCurValue(OperandField f) {
            return f == a ? NumberValue.fromDouble(5) : null;
        }
        public FormulaState getGlobalFormulaState() { return state; }
        public FormulaService getFormulaService() { return service; }
        public FormulaVariableManager getGlobalVariableManager() { return this; }
        public StringComparisonMethod getStringComparisonMethod() { return StringComparisonMethod.caseInsensitive; }
        public Locale getLocale() { return Locale.US; }
        public OperandField getFieldByFormulaForm(String name) {
            return name.equals("{T.A}") ? a : name.equals("{T.S}") ? s : null;
        }
        public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name) { return null; }
        public FormulaVariable getVariable(String name, FormulaVariable.Scope scope) {
            return globals.get(name.toLowerCase() + scope);
        }
        public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType type) {
            FormulaVariable v = new FormulaVariable(name, scope, type);
            globals.put(name.toLowerCase() + scope, v);
            return v;
        }

        /**
         * Wraps the text in a new Formula whose FormulaInfo belongs to this report's service;
         * evaluate and compile are then given the formula together with this report.
         */
        Formula formula(String text) {
            Formula f = new Formula();
            f.info = new FormulaInfo(service, f);
            f.info.setText(text, FormulaInfo.Syntax.crystalSyntax);
            return f;
        }
    }

    /**
     * Bare formula holder; updates counts formulaInfoUpdated calls so a test can check how often
     * compiling reports a change.
     */
    private static class Formula implements FormulaDefinitionBase {
        FormulaInfo info;
        int updates;
        public FormulaInfo getFormulaInfo() { return info; }
        public void formulaInfoUpdated() { updates++; }
    }

    /**
     * The returned field carries only its formula form and value type; getCurValue and the operand
     * checks compare such fields by identity.
     */
    private static OperandField field(final String form, final FormulaValueType type) {
        return new OperandField() {
            public String getFormulaForm() { return form; }
            public FormulaValueType getFormulaValueType() { return type; }
        };
    }

    /**
     * Flattens a result for assertEquals: null stays null, a NumberValue becomes its double, and
     * any other value becomes its toString text.
     */
    private static Object eval(Report r, String text) throws FormulaException {
        FormulaValue v = r.service.evaluate(r.formula(text), r);
        return v == null ? null : v instanceof NumberValue ? (Object) ((NumberValue) v).getDouble() : v.toString();
    }

    @Test
    public void evaluatesWithPrecedenceConditionsAndStringRules() throws FormulaException {
        Report r = new Report();
        // Multiplication binds before addition, 5 * 2 + 1 = 11, and the negated group gives -(1 +
        // 2) * 5 = -15.
        assertEquals(11.0, eval(r, "{T.A} * 2 + 1"));
        assertEquals(-15.0, eval(r, "-(1 + 2) * {T.A}"));
        // The two strings differ only in case, and the report compares strings case-insensitively,
        // so the condition holds and "big" is chosen.
        assertEquals("big", eval(r, "if {T.A} > 3 and \"abc\" = \"ABC\" then \"big\" else \"small\""));
        // The & operator joins the text with the number written as 5.0.
        assertEquals("n=5.0", eval(r, "\"n=\" & {T.A}"));
        // or stops at the first true operand, so the division by zero is never made
        assertEquals("true", eval(r, "{T.A} = 5 or 1 / 0 = 1"));
    }

    @Test
    public void nullFieldReadsAsDefaultOrMakesTheResultNull() throws FormulaException {
        Report r = new Report();
        // Under the default treatment the null {T.S} is replaced by a value that leaves only "x";
        // after PROPAGATE the same formula evaluates to null.
        Formula f = r.formula("{T.S} & \"x\"");
        assertEquals("x", r.service.evaluate(f, r).toString());
        f.info.setNullTreatment(FormulaInfo.NullTreatment.PROPAGATE);
        assertNull(r.service.evaluate(f, r));
    }

    @Test
    public void compilingRecordsOperandsVariablesAndType() throws FormulaException {
        Report r = new Report();
        // The formula both reads and assigns a shared variable, which is why compiling records a
        // dependency on shared variables and a side effect on them; its last line gives the
        // result.
        Formula f = r.formula("Option Loop 10;\nShared NumberVar total := total + {T.A};\ntotal");
        r.service.compile(f, r);
        assertTrue(f.info.hasValidCode());
        // One compile call leads to exactly one formulaInfoUpdated call on the definition.
        assertEquals(1, f.updates);
        assertEquals(FormulaValueType.number, f.info.getFormulaValueType());
        assertTrue(f.info.getOperandFields().contains(r.a));
        assertTrue(f.info.dependsOnSharedVariables());
        assertTrue(f.info.hasSideEffectsOnSharedVariables());
        // the shared variable keeps its value from one evaluation to the next
        assertEquals(5.0, ((NumberValue) r.service.evaluate(f, r)).getDouble(), 0);
        assertEquals(10.0, ((NumberValue) r.service.evaluate(f, r)).getDouble(), 0);
        // invalidate drops what compiling recorded, the operand list included.
        f.info.invalidate();
        assertTrue(f.info.getOperandFields().isEmpty());
    }

    @Test
    public void parsedFormulaIsEditedAndWrittenBack() throws FormulaException {
        Report r = new Report();
        Formula f = r.formula("{T.A} > 1 and {T.S} = \"x\"");
        // parse gives the tree without compiling it; an and of two operands comes back as a
        // MultiOperatorNode whose children are the operands in order.
        MultiOperatorNode and = (MultiOperatorNode) r.service.parse(f);
        assertEquals(ExpressionNodeType.And, and.getNodeType());
        assertEquals(ExpressionNodeType.FieldValue, ((BinaryOperatorNode) and.get(1)).getLeftOperand().getNodeType());
        // After the first operand is removed and a new comparison appended, toFormulaText writes
        // the children in list order joined by and, so the {T.S} test now comes first.
        and.remove(0);
        // The FieldNameNode is written out by name even though the report has no field {?P}.
        and.add(new BinaryOperatorNode(ExpressionNodeType.Equal, new FieldValueNode(r.a), new FieldNameNode("{?P}")));
        assertEquals("{T.S} = \"x\" and {T.A} = {?P}", r.service.toFormulaText(and, FormulaInfo.Syntax.crystalSyntax));
        // an unknown field is an error when compiled, and the formula keeps no code
        Formula bad = r.formula("{T.A} = {?P}");
        try {
            r.service.compile(bad, r);
            fail();
        } catch (FormulaException expected) {
            assertTrue(!bad.info.hasValidCode());
        }
    }

    @Test
    public void aSyntaxErrorTellsWhereItIs() {
        Report r = new Report();
        try {
            // The text is 10 characters long and the parenthesis is never closed, so the error is
            // placed at position 10, its end.
            r.service.parse(r.formula("{T.A} = (1"));
            fail();
        } catch (FormulaException expected) {
            assertEquals(10, expected.getStartLocation());
            assertTrue(expected.getLocalizedMessage(Locale.US, true).endsWith("(10)"));
        }
    }

    @Test
    public void anUnpublishedCustomFunctionIsNoLongerCallable() throws FormulaException {
        Report r = new Report();
        // A local class that is both a Formula and a CustomFunctionDefinition; its formula form is
        // the name other formulas call it by.
        class Twice extends Formula implements CustomFunctionDefinition {
            public String getFormulaForm() { return "Twice"; }
        }
        Twice twice = new Twice();
        twice.info = new FormulaInfo(r.service, twice);
        twice.info.setText("Function (NumberVar x) x * 2", FormulaInfo.Syntax.crystalSyntax);
        r.service.compile(twice, r);
        // After compiling and publishing, Twice can be called from other formulas of this service:
        // 4 * 2 = 8.
        r.service.publish(twice, new String[0]);
        assertEquals(8.0, eval(r, "Twice(4)"));
        r.service.unpublish(twice);
        try {
            eval(r, "Twice(4)");
            fail("unpublished function called");
        } catch (FormulaException expected) {
        }
    }

    @Test
    public void aRepublishedCustomFunctionTakesItsNewArgumentsOnly() throws FormulaException {
        Report r = new Report();
        class Times extends Formula implements CustomFunctionDefinition {
            public String getFormulaForm() { return "Times"; }
        }
        Times times = new Times();
        times.info = new FormulaInfo(r.service, times);
        times.info.setText("Function (NumberVar x) x * 2", FormulaInfo.Syntax.crystalSyntax);
        r.service.compile(times, r);
        r.service.publish(times, new String[0]);
        // The function is rewritten with two parameters, then compiled and published again; the
        // two-argument call gives 4 * 3 = 12, and a call in the old one-argument form must fail.
        times.info.setText("Function (NumberVar x, NumberVar y) x * y", FormulaInfo.Syntax.crystalSyntax);
        r.service.compile(times, r);
        r.service.publish(times, new String[0]);
        assertEquals(12.0, eval(r, "Times(4, 3)"));
        try {
            eval(r, "Times(4)");
            fail("the edited function's old form was called");
        } catch (FormulaException expected) {
        }
    }

    @Test
    public void amountsAreWrittenInWords() {
        // The last two arguments change how the fraction is written: with 0 and 2 the cents appear
        // as 45 / 100, with 1 and 1 the .5 becomes five tenths, and with 2 and 0 the .4 is not
        // written.
        assertEquals("one hundred twenty-three and 45 / 100", NumberToWords.toWords(Locale.US, 123.45, 0, 2));
        assertEquals("minus two thousand five and five tenths", NumberToWords.toWords(Locale.US, -2005.5, 1, 1));
        assertEquals("one million", NumberToWords.toWords(Locale.US, 1000000.4, 2, 0));
    }
}
