/*
 * Formula function with no arguments that returns the report's default value for one
 * SpecialFieldKind, read from the read context of the report definition view behind the formula
 * client.
 */
package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.OperandFieldFunction;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SpecialFieldKind;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

public class DefaultAttributeFunction extends OperandFieldFunction
{
    /**
     * Fixed per instance at construction; selects which default attribute evaluate returns.
     */
    private SpecialFieldKind attribute;

    public DefaultAttributeFunction(String name, String identifier, SpecialFieldKind attribute)
    {
        super(name, identifier, CommonArguments.noArguments);
        this.attribute = attribute;
    }

    public OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
    throws FormulaFunctionCallException
    {
        // Without a report formula client there is no report definition view to read from, so the
        // call fails with the NoDefaultAttribute message instead of a cast error.
        if (!(environment.getFormulaClient() instanceof ReportFormulaClient))
        {
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoDefaultAttribute");
        }
        ReportFormulaClient reportFormulaClient = (ReportFormulaClient)environment.getFormulaClient();
        ReportDefinitionView reportDefinitionView = (ReportDefinitionView) reportFormulaClient.getContext();
        return reportDefinitionView.getReadContext().getDefaultAttribute(this.attribute);
    }
}
