/*
 * Adds a named custom function to a report definition as an undoable command. create checks its
 * arguments, builds the command and has the field manager validate the name before returning it;
 * apply then creates the function from the stored name, text and syntax. unapply checks, as an
 * assertion, that the function is either absent or still holds the same text and syntax. Debug
 * logging wraps each step when its level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.log4j.Logger;

public class NewCustomFunctionCommand extends ReportCommand
{
	private static String commandName = "NewCustomFunctionCommand";
	private static Logger logger = Logger.getLogger(ReportCommand.class.getName() + "." + commandName);
	
	private final String formulaName;
	private final String formulaText;
	private final FormulaInfo.Syntax syntax;

	public static com.dranetor.reports.reportdefinition.Command create(
		ReportDocument document,
		String formulaName,
		String formulaText,
		FormulaInfo.Syntax syntax) throws com.dranetor.reports.common.InvalidArgumentException
	{
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			Object[] logArgs = new Object[]
			{
				"name=" + formulaName,
				"text=" + CommandLogger.formatText(formulaText),
				"syntax=" + syntax
			};
			CommandLogger.log(logger, ReportCommand.debugLevel, commandName, null, true, document, logArgs);
		}

		// formulaText may be null; only the document, name and syntax are required, and any of
		// these being null throws before the command is built.
		if (document == null || formulaName == null || syntax == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException();
		}
		
		NewCustomFunctionCommand cmd = new NewCustomFunctionCommand(document, formulaName, formulaText, syntax);
		
		// The name is validated at creation, so a name the field manager rejects fails here rather
		// than when the command is applied.
		cmd.registerName();
		
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			CommandLogger.log(logger, ReportCommand.debugLevel, commandName, cmd, false, document, null);
		}
		
		return cmd;
	}
	
	private NewCustomFunctionCommand(
		ReportDocument document,
		String formulaName,
		String formulaText,
		FormulaInfo.Syntax syntax)
	{
		super(document, commandName);
		this.formulaName = formulaName;
		this.formulaText = formulaText;
		this.syntax = syntax;
	}
	
	public void registerName() throws com.dranetor.reports.common.InvalidArgumentException
	{
		// The read context is cast to FieldManager because the name check is reached only through
		// that type.
		FieldManager mgr = (FieldManager)getReportDefinition().getReadContext();
		
		try
		{
			mgr.validateCustomFunctionFieldName(formulaName);
		}
		catch (ReportModificationException rme)
		{
			// The ReportModificationException is wrapped so callers see the same exception type as
			// for null arguments.
			throw new com.dranetor.reports.common.InvalidArgumentException(rme);
		}
	}
	
	protected void apply() throws CrystalException
	{
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			CommandLogger.logExecution(logger, ReportCommand.debugLevel, commandName, this, true, getLogArguments());
		}
		
		getReportDefinition().createCustomFunction(this.formulaName, this.formulaText, this.syntax);
		
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			CommandLogger.logExecution(logger, ReportCommand.debugLevel, commandName, this, false, getLogArguments());
		}
	}
	
	/**
	 * Always true, so this command is run within a transaction.
	 */
	public boolean requiresTransaction()
	{
		return true;
	}
	
	protected void unapply() throws CrystalException
	{
		// assert that the custom function is either absent or has the formula text and syntax
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			CommandLogger.log(logger, ReportCommand.debugLevel, commandName, this, true, getLogArguments());
		}
		CustomFunctionField field = getReportDefinition().findCustomFunctionField(this.formulaName);
		// A missing function passes; otherwise the text is compared null-safely (null matches only
		// null) and the syntax by identity, so stored text "x" against field text "x" with the
		// same syntax gives true.
		boolean ok = (field == null) ||
		             ((this.formulaText == null ? field.getText() == null : this.formulaText.equals(field.getText()))
		              && this.syntax == field.getSyntax2());
		CommonUtil.Assert.check(ok);
		
		if (logger.isEnabledFor(ReportCommand.debugLevel))
		{
			CommandLogger.log(logger, ReportCommand.debugLevel, commandName, this, false, getLogArguments());
		}
	}
} // NewCustomFunctionCommand
