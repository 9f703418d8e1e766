/*
 * Changes the SQL text of an SQL expression field as an undoable command. The static create method
 * rejects a null document, a null field or a field with no ID, then builds the command and calls
 * execute. execute only checks that the field's ID still resolves; it does not touch the text.
 * performChange records the current text before writing newText, and revertChange writes the
 * recorded text back. That means revertChange depends on a prior performChange to have something
 * to restore.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;

import org.apache.log4j.Logger;

/**
 * Command that handles changing the text of a SQL expression
 */
public class ChangeSQLExpressionTextCommand extends ReportCommand {
	private static String commandName = "ChangeSQLExpressionTextCommand";
	private static Logger logger = Logger.getLogger(
		"com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
	/**
	 * The field's ID, not the field itself; findField resolves it again on every change or revert,
	 * against the report definition's current read context.
	 */
	private final FieldReference fieldTable;
	/**
	 * Null until performChange saves the old text, and reset to null once revertChange has written
	 * it back.
	 */
	private String originalText;
	private final String newText;

	public static ChangeSQLExpressionTextCommand create(ReportDocument document,
			SqlExpressionField newField, String newText) throws CommandException {

		if(logger.isEnabledFor(TRACE_LEVEL))
		{
			Object[] args = {"SQLExpression =" + newField, "newText=" + CommandLogger.formatValue(newText)};
			CommandLogger.logCommand(logger, TRACE_LEVEL, commandName, null, true, document, args);
		}

		// newText is not checked here, so a null newText is passed on unchanged.
		if (document == null || newField == null) {
			throw new CommandException();
		}

		FieldReference fieldTable = newField.getID();
		if (fieldTable == null) {
			throw new CommandException();
		}

		ChangeSQLExpressionTextCommand cmd = new ChangeSQLExpressionTextCommand(document, fieldTable, newText);

		// If the field cannot be found, the ReportModificationException from findField reaches the
		// caller wrapped in a CommandException.
		cmd.execute();
		
		if(logger.isEnabledFor(TRACE_LEVEL))
		{
			CommandLogger.logCommand(logger, TRACE_LEVEL, commandName, cmd, false, document, null);
		}

		return cmd;
	}

	private ChangeSQLExpressionTextCommand(ReportDocument document, FieldReference fieldTable, String newText) {
		super(document, commandName);
		this.fieldTable = fieldTable;
		this.newText = newText;
		this.originalText = null;
	}

	public void execute() throws CommandException {
		try {
			findField();
		} catch (ReportModificationException rme) {
			throw new CommandException(rme);
		}
	}

	/**
	 * Retrieves the SQLExpressionField or throws a ReportModificationException
	 */
	private SqlExpressionField findField() throws ReportModificationException {
		// The cast assumes that the ID always resolves to an SqlExpressionField.
		SqlExpressionField field = (SqlExpressionField)fieldTable.resolve(getReportDefinition().getReadContext());
		if (field == null) {
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),
				"FailedToGetFieldFromFieldID");
		}
		return field;
	}

	protected void performChange() throws CrystalException {
		if(logger.isEnabledFor(TRACE_LEVEL))
		{
			CommandLogger.logCommandChange(logger, TRACE_LEVEL, commandName, this, true, getLogTarget());
		}
		SqlExpressionField field = findField();
        // The old text must be read before the update, or revertChange would have nothing to
        // restore.
        originalText = field.getSqlExpression();
        getDocument().updateSqlExpression(field, newText);
        if(logger.isEnabledFor(TRACE_LEVEL))
		{
			CommandLogger.logCommandChange(logger, TRACE_LEVEL, commandName, this, false, getLogTarget());
		}
	}

	public boolean isUndoable() {
		return true;
	}

	protected void revertChange() throws CrystalException {
		if(logger.isEnabledFor(TRACE_LEVEL))
		{
			CommandLogger.logCommand(logger, TRACE_LEVEL, commandName, this, true, getLogTarget());
		}
		SqlExpressionField field = findField();
		getDocument().updateSqlExpression(field, originalText);
		originalText = null;
		if(logger.isEnabledFor(TRACE_LEVEL))
		{
			CommandLogger.logCommand(logger, TRACE_LEVEL, commandName, this, false, getLogTarget());
		}
	}
}
