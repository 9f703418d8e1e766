/*
 * Renames a SQL expression through the shared rename logic of FormulaCommandBase, which uses the
 * kind "SQLExpression" and the two hooks below. The command is built and executed in one step by
 * create, with optional logging before and after.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

public class ChangeSQLExpressionNameCommand extends FormulaCommandBase<FieldDefinition2>
{
    private static String commandName = "ChangeSQLExpressionNameCommand";
    private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + ChangeSQLExpressionNameCommand.commandName);


    /**
     * Executes the command before returning it. When logging is enabled, it logs the arguments on
     * entry and then the command itself once it has run.
     */
    public static ChangeSQLExpressionNameCommand create(ReportDocument reportDocument, String oldName, String newName) throws ReportModificationException {
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            final Object[] args = { "oldName=" + oldName, "newName=" + newName };
            CommandLogger.logEntry(ChangeSQLExpressionNameCommand.logger, ReportCommand.LOG_LEVEL, ChangeSQLExpressionNameCommand.commandName, null, true, reportDocument, args);
        }
        final ChangeSQLExpressionNameCommand changeSQLExpressionNameCommand = new ChangeSQLExpressionNameCommand(reportDocument, oldName, newName);
        changeSQLExpressionNameCommand.execute();
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logEntry(ChangeSQLExpressionNameCommand.logger, ReportCommand.LOG_LEVEL, ChangeSQLExpressionNameCommand.commandName, changeSQLExpressionNameCommand, false, reportDocument, null);
        }
        return changeSQLExpressionNameCommand;
    }

    private ChangeSQLExpressionNameCommand(ReportDocument reportDocument, String oldName, String newName) {
        super("SQLExpression", reportDocument, oldName, newName);
    }

    @Override
    final FieldDefinition2 findField(final String name) {
        // Finds the SQL expression by its plain name, as the other rename commands find their kind.
        return this.getReportDefinition().getFieldManager().findSqlExpression(name);
    }

    @Override
    final void renameField(final FieldDefinition2 fieldDefinition2, final String expression) throws ReportModificationException {
        // The second argument is passed to setExpression, and the field is cast to
        // SqlExpressionField, so any other field type fails with ClassCastException.
        this.getReportDefinition().setExpression((SqlExpressionField)fieldDefinition2, expression);
    }
}
