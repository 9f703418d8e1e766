/*
 * InsertCrossTabObjectCommand builds the command that inserts a new cross-tab into a section.
 * create is createNamed with an empty object name. createNamed rejects null arguments and sections
 * that are not a group section, report header or report footer, then checks the name and the
 * cross-tab limit before it returns the command. getInsertedObject builds the cross-tab with a
 * single placeholder summary and lays it out.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

public class InsertCrossTabObjectCommand extends AbstractInsertObjectCommand
{

    public static Command create(ReportDocument document, ReportSection section, BorderDefaults insertPoint)
        throws CrystalException
    {
        // Trace logging records the arguments on entry and the resulting command on exit.
        if(logger.isEnabledFor(ReportCommand.TRACE))
        {
            Object args[] = {
                (new StringBuffer()).append("section=").append(section).toString(), (new StringBuffer()).append("insertPoint=").append(insertPoint).toString()
            };
            CommandLogger.log(logger, ReportCommand.TRACE, commandName, null, true, document, args);
        }
        Command command = createNamed(document, section, insertPoint, "");
        if(logger.isEnabledFor(ReportCommand.TRACE))
            CommandLogger.log(logger, ReportCommand.TRACE, commandName, command, false, document, null);
        return command;
    }

    public static Command createNamed(ReportDocument document, ReportSection section, BorderDefaults insertPoint, String objectName)
        throws CrystalException
    {
        if(logger.isEnabledFor(ReportCommand.TRACE))
        {
            Object args[] = {
                (new StringBuffer()).append("section=").append(section).toString(), (new StringBuffer()).append("insertPoint=").append(insertPoint).toString(), (new StringBuffer()).append("objectName=").append(objectName).toString()
            };
            CommandLogger.log(logger, ReportCommand.TRACE, commandName, null, true, document, args);
        }
        Assert.isTrue(document != null && section != null && insertPoint != null);
        // This explicit check turns null arguments into a CommandException after the assertion.
        if(document == null || section == null || insertPoint == null)
            throw new CommandException();
        // Only group sections and the report header and footer take a cross-tab; any other section
        // gets a localized error naming CrossTab.
        if(!section.isGroupSection() && !section.isReportFooter() && !section.isReportHeader())
            throw new CommandException(ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "CrossTab");
        InsertCrossTabObjectCommand command = new InsertCrossTabObjectCommand(document, section, insertPoint, objectName);
        // Validating here means a bad name or too many cross-tabs fails before any command is
        // returned.
        command.validateName();
        if(logger.isEnabledFor(ReportCommand.TRACE))
            CommandLogger.log(logger, ReportCommand.TRACE, commandName, command, false, document, null);
        return command;
    }

    private InsertCrossTabObjectCommand(ReportDocument document, ReportSection section, BorderDefaults insertPoint, String objectName)
    {
        // The insert point is passed as both arguments of the SizeChangeEvent.
        super(document, commandName, section, new SizeChangeEvent(insertPoint, insertPoint), objectName);
    }

    public void validateName()
        throws ValidationException
    {
        super.validateName();
        // A count of 256 or more existing cross-tabs is rejected, while 255 still passes.
        if(getReportDefinition().getCrossTabCount() > 255)
            throw new ValidationException(ReportDefinitionResources.getFactory(), "TooManyCrossTabs");
        else
            return;
    }

    protected ReportObject getInsertedObject()
        throws CrystalException
    {
        ReportSection section = findSection(areaIndex);
        Assert.isTrue(section != null);
        CrossTabReportObject crossTab = CrossTabReportObject.create(section);
        // The summary is a placeholder formula carrying the localized label, with no summary
        // operation.
        crossTab.addSummary(((FieldManager)getDocument().getReportDefinition().getFieldManager()).createFormula(ReportDefinitionResources.loadString(getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FieldDefinition.FormulaType.PLACEHOLDER), SummaryOperation.NONE, null, 0);
        // Layout is updated after the summary is added so that it includes the summary.
        crossTab.updateLayout();
        return crossTab;
    }

    private static String commandName = "InsertCrossTabObjectCommand";
    /**
     * The logger name is the command-logger prefix followed by commandName.
     */
    private static Logger logger = Logger.getLogger((new StringBuffer()).append("com.dranetor.reports.reportdefinition.ReportCommand.").append(commandName).toString());

}
