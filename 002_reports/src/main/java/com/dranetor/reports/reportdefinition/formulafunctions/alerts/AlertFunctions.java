package com.dranetor.reports.reportdefinition.formulafunctions.alerts;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

/**
 * The three alert functions under the names the formula compiler compares them by; the functions
 * themselves are formulafunctions.b.AlertFunctions'.
 */
public final class AlertFunctions
{
    public static final FormulaFunctionDefinition ALERT_TRIGGERED_FUNCTION = com.dranetor.reports.reportdefinition.formulafunctions.b.AlertFunctions.isAlertTriggered;
    public static final FormulaFunctionDefinition ALERT_MESSAGE_FUNCTION = com.dranetor.reports.reportdefinition.formulafunctions.b.AlertFunctions.alertMessage;
    /** IsAlertEnabled: like the other two it names an alert. */
    public static final FormulaFunctionDefinition ALERT_NAME_FUNCTION = com.dranetor.reports.reportdefinition.formulafunctions.b.AlertFunctions.isAlertEnabled;

    private AlertFunctions()
    {
    }
}
