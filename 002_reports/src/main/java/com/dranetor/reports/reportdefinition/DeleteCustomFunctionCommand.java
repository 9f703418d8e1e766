/*
 * The create method logs the call before and after building the command, and refuses a null
 * argument or a name the report has no custom function for. The execute method deletes the
 * function through the report definition and keeps its text and syntax. The undo method rebuilds
 * the function under the same name from those kept values, so it needs execute to have run first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.log4j.Logger;

/**
 * Command that removes the custom function of a name. The function must exist when the command is
 * created; undo creates it again from its text and syntax.
 */
public class DeleteCustomFunctionCommand extends ReportCommand
{
    private static String commandName = "DeleteCustomFunctionCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final String functionName;
    private String text;
    private FormulaInfo.Syntax syntax;

    public static Command create(ReportDocument document, String functionName) throws ValidationException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object[] args = { "name=" + functionName };
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, null, true, document, args);
        }
        // A null document or name fails before any command is built or looked up.
        if (document == null || functionName == null)
            throw new ValidationException();
        DeleteCustomFunctionCommand command = new DeleteCustomFunctionCommand(document, functionName);
        // The lookup goes through the new command's report definition; a missing name raises
        // CustomFunctionDoesNotExist with the name as its argument.
        if (command.getReportDefinition().findCustomFunctionField(functionName) == null)
            throw new ValidationException(ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", functionName);
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, command, false, document, null);
        return command;
    }

    private DeleteCustomFunctionCommand(ReportDocument document, String functionName)
    {
        super(document, commandName);
        this.functionName = functionName;
    }

    protected void execute() throws CrystalException
    {
        // deleteCustomFunctionByName refuses a function other fields still use.
        CustomFunctionField function = getReportDefinition().deleteCustomFunctionByName(functionName);
        // Text and syntax are read from the field the delete returns, so undo can recreate it; if
        // the delete throws, neither is set.
        this.text = function.getText();
        this.syntax = function.getSyntax2();
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void undo() throws CrystalException
    {
        // Until execute has saved them, text and syntax are null.
        getReportDefinition().createCustomFunction(functionName, text, syntax);
    }
}
