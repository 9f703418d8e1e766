/*
 * Builds an undoable command that removes one named SQL expression field from a report definition.
 * The static create factory rejects a null document or name, constructs the command and runs
 * checkDeletable, so it only returns a command for an expression that exists, that no field
 * depends on and that the object factory does not report through isInSet. execute removes the
 * expression and keeps the removed field. undo restores it by name from that field's SQL text, so
 * undo needs a prior successful execute.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ValidationException;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeleteSQLExpressionCommand extends ReportCommand
{
    /**
     * Used in the logger name and in every CommandLogger call, so renaming it changes the log
     * category.
     */
    private static String commandName = "DeleteSQLExpressionCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final String expressionName;
    /**
     * Set by execute and cleared by undo; null means there is nothing to restore.
     */
    private SqlExpressionField expression = null;
    
    public static DeleteSQLExpressionCommand create(ReportDocument document, String expressionName) throws ValidationException {
        if ( log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            {
                Object[] parameters = { "name=" + expressionName }  ;

                CommandLogger.logCommand(log, ReportCommand.DEBUG_LEVEL, commandName, null, true, document, parameters);   
            }

        // Checked after the debug log, so a rejected call is still logged with its parameters.
        if ((document == null) || (expressionName == null))
        {
            throw new ValidationException();
        }

        DeleteSQLExpressionCommand result = new DeleteSQLExpressionCommand(document, expressionName);

        // throws if the expression does not exist or is still in use
        result.checkDeletable();
        
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.DEBUG_LEVEL, commandName, result, false, document, null);

        return result;
    }

    private DeleteSQLExpressionCommand(ReportDocument document, String expressionName)
    {
        super(document, commandName);
        this.expressionName = expressionName;
    }


/**
 * Check if the specified sql expression field can be deleted.
 * 
 * The SQL expression field must exist, no other field may depend on it
 * and the object factory must not report it as in use.
 */		
	public void checkDeletable() throws ValidationException
	{
        ReportDefinition rd = getReportDefinition();
        ReportObjectFactory rof = (ReportObjectFactory)rd.getObjectFactory();
		SqlExpressionField fd = rof.getSqlExpressionFieldByName(expressionName);
		
		if(fd == null)
			throw new ValidationException(ReportDefinitionResources.getFactory(),"SQLExpressionDoesNotExist",expressionName);        			
		//---------------
        // Check that the expression is not in use
        //---------------
        Set fieldsToCheckForUse = new HashSet();
        // The set holds only this field, so collectDependencies returns the fields that rely on
        // it; any result, or membership reported by isInSet, blocks the delete.
        fieldsToCheckForUse.add(fd);
                    
        Set dependentFields = rd.collectDependencies(fieldsToCheckForUse);
        
        if ( (dependentFields.size() > 0) || (rof.isInSet(fd)) )
        {
            //if it's in use
            throw new ValidationException(ReportDefinitionResources.getFactory(),"FieldIsInUseError",fd.getName());        			
        }

	}

    protected void execute() throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
        {
            CommandLogger.logCommandState(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getReportDocument());            
        }

        ReportDefinition rd = getReportDefinition();
                
        // removeSqlExpression returns the removed field, which undo needs for its SQL text; the
        // assertion below expects a non-null result because checkDeletable already found the field
        // in create.
        this.expression = rd.removeSqlExpression(expressionName);        
        
        CommonUtil.Assert.assertTrue(this.expression != null);

        if(log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
        {
            CommandLogger.logCommandState(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getReportDocument());            
        }
    }

    public boolean canUndo()
    {
        return true;
    }

    protected void undo() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
        {
            CommandLogger.logCommand(log, ReportCommand.DEBUG_LEVEL, commandName, this, true, getReportDocument());
        }

        // Without a stored expression (execute not run or failed, or undo already done) undo
        // throws instead of restoring.
        if (this.expression != null)
        {           
            ReportDefinition rd = getReportDefinition();
            // Only the name and the SQL text of the removed field are passed in to recreate the
            // expression.
            rd.restoreSqlExpression(expressionName, expression.getSqlExpression());
            // Cleared so that a second undo without a new execute reaches the exception branch.
            this.expression = null;

            if (log.isEnabledFor(ReportCommand.DEBUG_LEVEL))
            {
                CommandLogger.logCommand(log, ReportCommand.DEBUG_LEVEL, commandName, this, false, getReportDocument());                
            }
        }
        else
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
        }
    }

}
