/*
 * Supplies the alert formula functions IsAlertEnabled, IsAlertTriggered and AlertMessage through
 * one shared factory instance, which also exposes them as special functions. All three take one
 * string argument, the alert name, and share the AlertFunction class, which branches on its
 * identifier to pick the result type and value. Validation and evaluation both resolve the named
 * alert from the report definition view behind the formula client, so an unknown name fails with
 * AlertDoesntExist at either stage. Compile-time evaluation is turned off, and the functions apply
 * only to field definitions evaluated at print time.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.b;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ExpressionNodeList;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.SpecialFunctions;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

public class AlertFunctions implements FormulaFunctionFactory, SpecialFunctions.Provider
{
    private static AlertFunctions instance = new AlertFunctions();
    /**
     * One string argument named alertName, shared by every alert function through the single-row
     * array below.
     */
    private static FormulaFunctionArgumentDefinition alertNameArgument = new CommonArguments("alertName", FormulaValueTypeReference.stringValue);
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {{alertNameArgument}};
    private static final String isAlertEnabledIdentifier = "isalertenabled";
    private static final String isAlertTriggeredIdentifier = "isalerttriggered";
    private static final String alertMessageIdentifier = "alertmessage";
    /**
     * Static fields initialize in textual order, so argumentDefinitions must stay above these
     * three fields; otherwise indexing it here would throw a NullPointerException.
     */
    public static SpecialFunctions.SpecialFunction isAlertEnabled = new AlertFunction("IsAlertEnabled", "isalertenabled", argumentDefinitions[0]);
    public static SpecialFunctions.SpecialFunction isAlertTriggered = new AlertFunction("IsAlertTriggered", "isalerttriggered", argumentDefinitions[0]);
    public static SpecialFunctions.SpecialFunction alertMessage = new AlertFunction("AlertMessage", "alertmessage", argumentDefinitions[0]);
    private static SpecialFunctions.SpecialFunction[] functions = {isAlertEnabled, isAlertTriggered, alertMessage};

    private AlertFunctions()
    {
    }

    public static AlertFunctions getInstance()
    {
        return instance;
    }

    /**
     * Indexes 0 to 2 follow the order of the functions array; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    public SpecialFunctions.SpecialFunction[] getSpecialFunctions()
    {
        // Returns the shared array itself, not a copy.
        return functions;
    }

    private static class AlertFunction extends FormulaFunctionBase implements SpecialFunctions.SpecialFunction
    {
        public AlertFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] definitions)
        {
            super(name, identifier, definitions);
        }

        private FormulaFieldDefinition lookupAlert(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Assumes the first argument holds a StringValue and the formula client is a
            // ReportFormulaClient; otherwise these casts throw ClassCastException.
            String alertName = ((StringValue)references[0].getFormulaValue()).getString();
            ReportFormulaClient reportFormulaClient = (ReportFormulaClient)environment.getFormulaClient();
            ReportDefinitionView reportDefinitionView = (ReportDefinitionView) reportFormulaClient.getContext();
            FormulaFieldDefinition alert = reportDefinitionView.findAlert(alertName);
            if (alert == null)
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "AlertDoesntExist");
            else
                return alert;
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The lookup runs only so that an unknown alert name fails here; the result type then
            // depends on the identifier alone, a string for AlertMessage and a boolean for the
            // other two.
            lookupAlert(references, environment);
            if (this.getIdentifier() == "alertmessage")
                return FormulaValueType.string;
            else
                return FormulaValueType.bool;
        }

        public boolean allowCompileTimeEvaluation()
        {
            // Results depend on alert state and formulas read at evaluation time, so they are
            // never folded into a constant during compilation.
            return false;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            FormulaFieldDefinition alert = lookupAlert(references, environment);
            if (this.getIdentifier() == "alertmessage")
            {
                // With a message formula, the text comes from evaluating it in the current formula
                // context, and any CrystalException is rewrapped; without one, the alert's help
                // text is returned.
                ReportFormula messageFormula = alert.getMfFormula();
                if (messageFormula != null)
                {
                    try
                    {
                        return StringValue.fromString(messageFormula.evaluateString(environment.getFormulaContext()));
                    }
                    catch (CrystalException crystalException)
                    {
                        throw new FormulaFunctionCallException(crystalException);
                    }
                }
                else
                {
                    return StringValue.fromString(alert.getHelpText());
                }
            }
            if (this.getIdentifier() == "isalertenabled")
            {
                // Reports the enabled flag directly, without evaluating the condition formula.
                return BooleanValue.fromBoolean(alert.isEnabled());
            }
            if (this.getIdentifier() == "isalerttriggered")
            {
                ReportFormula formula = alert.getCfFormula();
                // A disabled alert, or one without a condition formula, counts as not triggered
                // and gives FALSE without evaluating anything; otherwise the condition formula's
                // boolean result is returned.
                if (formula != null && alert.isEnabled())
                {
                    try
                    {
                        return BooleanValue.fromBoolean(formula.evaluateBoolean(environment.getFormulaContext()));
                    }
                    catch (CrystalException crystalException)
                    {
                        throw new FormulaFunctionCallException(crystalException);
                    }
                }
                else
                {
                    return BooleanValue.FALSE;
                }
            }
            else
            {
                // Reached only for an identifier other than the three handled above; the exception
                // follows so the method still fails if Assert.check returns.
                Assert.check(false, "Invalid alert formula");
                throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "InvalidAlertFormula");
            }
        }

        public boolean appliesTo(FormulaDefinitionBase baseFormula, SpecialFunctions.Context context)
        {
            // Only field definitions whose isEvalTimePrint is true qualify; any other formula base
            // returns false.
            if (!(baseFormula instanceof FieldDefinition))
            {
                return false;
            }
            else
            if (((FieldDefinition)baseFormula).isEvalTimePrint())
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public ExpressionNodeList getArgumentNodes(FunctionNode node, SpecialFunctions.Context context)
        {
            // The node must name this function and carry as many arguments as its definition; the
            // list handed back holds just the first argument node, the alert name expression.
            Assert.check(node.getName().equalsIgnoreCase(this.getIdentifier()));
            Assert.check(node.size() == this.getArguments().length);
            ExpressionNodeList nodeList = new ExpressionNodeList();
            nodeList.add(node.get(0));
            return nodeList;
        }
    }
}
