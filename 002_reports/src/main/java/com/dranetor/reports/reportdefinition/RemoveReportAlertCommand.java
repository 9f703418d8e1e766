/*
 * Undoable command that deletes a named report alert. create refuses a name that has no alert.
 * execute saves the alert's enabled flag and three texts before removing it, and undo re-adds an
 * alert under the same name from those saved values, so undo depends on execute having run first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;

public class RemoveReportAlertCommand extends ReportCommand
{
    String alertName;
    boolean savedEnabled;
    String savedTitle;
    String savedText;
    String savedDescription;

    /**
     * Existence is checked when the command is created, throwing CommandException with the
     * "AlertDoesntExist" key.
     */
    public static Command create(ReportDocument ro, String name) throws CommandException
    {
        FormulaFieldDefinition alert = ro.getReportDefinition().findAlert(name);
        if (alert == null)
            throw new CommandException(ReportDefinitionResources.getFactory(), "AlertDoesntExist");
        return new RemoveReportAlertCommand(ro, name);
    }
    
    private RemoveReportAlertCommand(ReportDocument ro, String name)
    {
        super(ro, "RemoveReportAlertCommand");
        this.alertName = name;
    }

    public void execute() throws CrystalException
    {
        FormulaFieldDefinition alert = getDocument().getReportDefinition().findAlert(alertName);
        // These values are captured before removeAlert, because undo rebuilds the alert solely
        // from them.
        savedEnabled = alert.isEnabled();
        savedTitle = alert.getHelpText();
        savedText = alert.getMfText();
        savedDescription = alert.getCfText();
        getDocument().getReportDefinition().removeAlert(alertName);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo() throws CrystalException
    {
        getDocument().getReportDefinition().addAlert(alertName, savedEnabled, savedTitle, savedText, savedDescription);
    }
}
