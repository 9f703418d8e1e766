/*
 * Renames a report alert and replaces its title, message, formula and enabled flag in one undoable
 * step. create checks three things: the alert exists, the new name is not taken by another alert,
 * and the new name is non-empty. The constructor stores only the requested values. redo first
 * copies the alert's current title, enabled flag, message and formula into the old fields, then
 * calls changeAlert. undo calls changeAlert with the two names swapped and the saved values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class ChangeReportAlertPropertiesCommand extends ReportCommand
{
    /**
     * Name before the rename; redo looks the alert up by it, and undo renames the alert back to
     * it.
     */
    String alertName;
    String newAlertName;
    /**
     * The old fields stay null or false until redo fills them, so undo relies on a redo having run
     * first.
     */
    String oldTitle;
    String title;
    String oldMessage;
    String message;
    String oldFormula;
    String formula;
    boolean oldEnabled;
    boolean enabled;

    /**
     * The alert named currentName must exist and newName must be non-empty. newName may match
     * another alert's name only if it differs from currentName by case alone.
     */
    public static Command create(final ReportDocument reportDocument, final String currentName, final String newName, final String newTitle, final String newMessage, final String newFormula, final boolean newEnabled) throws InvalidArgumentException
    {
        if (reportDocument.getReportDefinition().findAlert(currentName) == null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", currentName);
        }
        // Example: renaming "Total" to "TOTAL" skips the clash check, because equalsIgnoreCase
        // returns true for the pair.
        if (!currentName.equalsIgnoreCase(newName) && reportDocument.getReportDefinition().findAlert(newName) != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnRename", newName);
        }
        if (newName.length() == 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertNameInvalid", newName);
        }
        return new ChangeReportAlertPropertiesCommand(reportDocument, currentName, newName, newTitle, newMessage, newFormula, newEnabled);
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
        // Arguments run as lookup name, new name, enabled, title, message, formula.
        this.getDocument().getReportDefinition().changeAlert(this.alertName, this.newAlertName, this.enabled, this.title, this.message, this.formula);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo() throws CrystalException
    {
        // Looks the alert up by its new name and renames it back to alertName with the values
        // saved by redo.
        this.getDocument().getReportDefinition().changeAlert(this.newAlertName, this.alertName, this.oldEnabled, this.oldTitle, this.oldMessage, this.oldFormula);
    }
}
