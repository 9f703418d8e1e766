package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.ReportEvent;

/**
 * Keeps the discrete parameter of a subreport link command (DeleteSubreportLinkCommand) in step
 * with its owner document: it resolves the parameter by name, checks that it is still there, and
 * tells the owner each time the parameter's links change (apply, undo, redo).
 */
public class SubreportLinkManager
{
    private final ReportDocument owner;
    private final String parameterName;
    private ParameterFieldDefinition parameter = null;

    private SubreportLinkManager(ReportDocument owner, String parameterName)
    {
        this.owner = owner;
        this.parameterName = parameterName;
    }

    public static final class Factory
    {
        private Factory()
        {
        }

        public static SubreportLinkManager create(ReportDocument owner, String parameterName)
        {
            return new SubreportLinkManager(owner, parameterName);
        }
    }

    /** Resolves the parameter in the owner's definition. */
    void initNodes()
    {
        this.parameter = owner.getReportDefinition().getReadContext().findParameterField(parameterName);
    }

    /** The parameter must still exist in the owner. */
    void verify() throws CommandValidationException
    {
        if (owner.getReportDefinition().getReadContext().findParameterField(parameterName) == null)
        {
            throw new CommandValidationException(ReportDefinitionResources.getFactory(), "ParameterDoesNotExist");
        }
    }

    void redo()
    {
        linksChanged();
    }

    void undo()
    {
        linksChanged();
    }

    void reapplyLinks()
    {
        linksChanged();
    }

    void releaseNodes()
    {
        this.parameter = null;
    }

    private void linksChanged()
    {
        owner.fireEvent(ReportEvent.SUBREPORT_LINKS_CHANGED, parameter);
        owner.setModified(true);
    }
}
