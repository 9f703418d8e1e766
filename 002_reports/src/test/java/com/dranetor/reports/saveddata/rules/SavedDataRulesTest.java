/*
 * Checks GroupRuleSet.isIndependent over its list of condition rules. The groups are faked with a
 * dynamic proxy whose getConditionField returns a chosen field. A rule with no condition field is
 * placed before one whose field is a formula that updates a global variable, and the set must then
 * report that it is not independent.
 */
package com.dranetor.reports.saveddata.rules;

import static org.junit.Assert.assertFalse;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/** The rules that tell whether saved data still fits the report. */
public class SavedDataRulesTest
{
    /** A group whose condition field is the given one. */
    private static ReportGroupDefinitions groupOn(FieldDefinition2 field)
    {
        // Every other proxied method returns null, so the fake suits only code that calls
        // getConditionField; a method with a primitive return type would fail when it unboxes that
        // null.
        return (ReportGroupDefinitions) Proxy.newProxyInstance(ReportGroupDefinitions.class.getClassLoader(),
                new Class[] { ReportGroupDefinitions.class },
                (proxy, method, args) -> method.getName().equals("getConditionField") ? field : null);
    }

    @Test
    public void aGroupRuleAfterOneWithoutConditionStillSeesADataDependentCondition() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Counter",
                "Global NumberVar x := x + 1", FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        GroupRuleSet rules = new GroupRuleSet();
        // The first rule has a null condition field, and the check must go on past it to the
        // second rule.
        rules.conditionRules.add(new ConditionRule(groupOn(null)));
        rules.conditionRules.add(new ConditionRule(groupOn(document.getReportDefinition().getFormula("Counter"))));
        assertFalse(rules.isIndependent());
    }
}
