/*
 * Removes a report parameter chosen by name: create only stores the name, and execute looks it up
 * through the field manager, then hands the found definition to the report definition for removal.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;

/** Removes a parameter field of the report by name. */
public class RemoveParameterCommand extends ReportCommand
{
    private static final String commandName = "RemoveParameterCommand";

    private final String parameterName;

    private RemoveParameterCommand(ReportDocument document, String parameterName)
    {
        super(document, commandName);
        this.parameterName = parameterName;
    }

    public static Command create(ReportDocument document, String parameterName)
    {
        return new RemoveParameterCommand(document, parameterName);
    }

    protected void execute() throws CrystalException
    {
        ParameterFieldDefinition field = getReportDefinition().getFieldManager().findParameter(parameterName);
        // A name that no parameter has is reported only here, at execution, as a FieldDoesNotExist
        // command error, and nothing is removed.
        if (field == null)
            throw new CommandException(ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
        getReportDefinition().removeParameterField(field);
    }
}
