package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Undoable command that can rename an alert and change its title, message, formula and enabled
 * state.
 */
public class ChangeReportAlertPropertiesCommand extends ReportCommand
{
    String alertName;
    String newAlertName;
    String oldTitle;
    String title;
    String oldMessage;
    String message;
    String oldFormula;
    String formula;
    boolean oldEnabled;
    boolean enabled;

    /**
     * s is the current name, s2 the new name, s3 the title, s4 the message, s5 the formula and b
     * the enabled state. The alert must exist and s2 must be non-empty. s2 may match another
     * alert's name only if it differs from s by case alone.
     */
    public static Command create(final ReportDocument reportDocument, final String s, final String s2, final String s3, final String s4, final String s5, final boolean b) throws InvalidArgumentException
    {
        if (reportDocument.getReportDefinition().findAlert(s) == null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", s);
        }
        if (!s.equalsIgnoreCase(s2) && reportDocument.getReportDefinition().findAlert(s2) != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnRename", s2);
        }
        if (s2.length() == 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertNameInvalid", s2);
        }
        return new ChangeReportAlertPropertiesCommand(reportDocument, s, s2, s3, s4, s5, b);
    }

    private ChangeReportAlertPropertiesCommand(final ReportDocument reportDocument, final String alertName, final String newAlertName, final String title, final String message, final String formula, final boolean enabled)
    {
        super(reportDocument, "ChangeReportAlertPropertiesCommand");
        this.alertName = alertName;
        this.newAlertName = newAlertName;
        this.title = title;
        this.enabled = enabled;
        this.message = message;
        this.formula = formula;
    }

    public void redo() throws CrystalException
    {
        // Save the current properties so that undo can restore them
        final FormulaFieldDefinition alert = this.getDocument().getReportDefinition().findAlert(this.alertName);
        this.oldTitle = alert.getHelpText();
        this.oldEnabled = alert.isEnabled();
        this.oldMessage = alert.getMfText();
        this.oldFormula = alert.getCfText();
        this.getDocument().getReportDefinition().changeAlert(this.alertName, this.newAlertName, this.enabled, this.title, this.message, this.formula);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo() throws CrystalException
    {
        // Looks up the alert under the new name and renames it back, restoring the saved values.
        this.getDocument().getReportDefinition().changeAlert(this.newAlertName, this.alertName, this.oldEnabled, this.oldTitle, this.oldMessage, this.oldFormula);
    }
}
