package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

/**
 * Inserts a new cross-tab, holding one placeholder summary, into a group section or a report
 * header or footer.
 */
public class InsertCrossTabObjectCommand extends AbstractInsertObjectCommand
{

    /**
     * Same as createNamed with an empty object name. When tracing is on, entry and exit are
     * logged.
     */
    public static Command create(ReportDocument reportdocument, ReportSection reportsection, BorderDefaults borderdefaults)
        throws CrystalException
    {
        if(logger.isEnabledFor(ReportCommand.TRACE))
        {
            Object aobj[] = {
                (new StringBuffer()).append("section=").append(reportsection).toString(), (new StringBuffer()).append("insertPoint=").append(borderdefaults).toString()
            };
            CommandLogger.log(logger, ReportCommand.TRACE, commandName2, null, true, reportdocument, aobj);
        }
        Command command = createNamed(reportdocument, reportsection, borderdefaults, "");
        if(logger.isEnabledFor(ReportCommand.TRACE))
            CommandLogger.log(logger, ReportCommand.TRACE, commandName2, command, false, reportdocument, null);
        return command;
    }

    /**
     * The returned command has passed the argument, section and name checks but has not been
     * executed.
     */
    public static Command createNamed(ReportDocument reportdocument, ReportSection reportsection, BorderDefaults borderdefaults, String s)
        throws CrystalException
    {
        if(logger.isEnabledFor(ReportCommand.TRACE))
        {
            Object aobj[] = {
                (new StringBuffer()).append("section=").append(reportsection).toString(), (new StringBuffer()).append("insertPoint=").append(borderdefaults).toString(), (new StringBuffer()).append("objectName=").append(s).toString()
            };
            CommandLogger.log(logger, ReportCommand.TRACE, commandName2, null, true, reportdocument, aobj);
        }
        Assert.isTrue(reportdocument != null && reportsection != null && borderdefaults != null);
        // Null arguments are also thrown as an exception, so they are rejected even when
        // assertions do not stop execution.
        if(reportdocument == null || reportsection == null || borderdefaults == null)
            throw new CommandException();
        // Page headers, page footers and detail sections are refused.
        if(!reportsection.isGroupSection() && !reportsection.isReportFooter() && !reportsection.isReportHeader())
            throw new CommandException(ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "CrossTab");
        InsertCrossTabObjectCommand command = new InsertCrossTabObjectCommand(reportdocument, reportsection, borderdefaults, s);
        command.validateName();
        if(logger.isEnabledFor(ReportCommand.TRACE))
            CommandLogger.log(logger, ReportCommand.TRACE, commandName2, command, false, reportdocument, null);
        return command;
    }

    private InsertCrossTabObjectCommand(ReportDocument reportdocument, ReportSection reportsection, BorderDefaults borderdefaults, String s)
    {
        // The same border defaults serve as both the old and the new size.
        super(reportdocument, commandName2, reportsection, new SizeChangeEvent(borderdefaults, borderdefaults), s);
    }

    public void validateName()
        throws ValidationException
    {
        super.validateName();
        // Rejects the insert once the report already holds 256 or more cross-tabs. With exactly
        // 255 it still succeeds.
        if(getReportDefinition().getCrossTabCount() > 255)
            throw new ValidationException(ReportDefinitionResources.getFactory(), "TooManyCrossTabs");
        else
            return;
    }

    /**
     * Requires that the section for the stored area index still exists. The placeholder summary
     * keeps the new cross-tab from being empty.
     */
    protected ReportObject getInsertedObject()
        throws CrystalException
    {
        ReportSection reportsection = findSection(areaIndex);
        Assert.isTrue(reportsection != null);
        CrossTabReportObject crosstabreportobject = CrossTabReportObject.create(reportsection);
        crosstabreportobject.addSummary(((FieldManager)getDocument().getReportDefinition().getFieldManager()).createFormula(ReportDefinitionResources.loadString(getReportDefinition().getLocale(), "GRIDPLACEHOLDERLABEL"), FieldDefinition.FormulaType.PLACEHOLDER), SummaryOperation.NONE, null, 0);
        crosstabreportobject.updateLayout();
        return crosstabreportobject;
    }

    private static String commandName2 = "InsertCrossTabObjectCommand";
    /**
     * The logger name is the command logger prefix followed by the command name.
     */
    private static Logger logger = Logger.getLogger((new StringBuffer()).append("com.dranetor.reports.reportdefinition.ReportCommand.").append(commandName2).toString());

}
