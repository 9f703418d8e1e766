/*
 * Deletes a subreport object from a report by combining the base clear with two child commands
 * built at construction. One child, DeleteOleObjectsCommand, handles the subreport document; the
 * other clears the parameter links named by the object's link formulas. apply runs the children
 * before the base step. undo runs the base step first, adds the subreport document back, then
 * undoes the children in reverse order. clearTarget releases both children before the base state.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.InvalidCommandException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClearSubreportObjectCommand extends ClearObjectCommand
{
    private static String commandName = "ClearSubreportObjectCommand";
    private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + ClearSubreportObjectCommand.commandName);
    /**
     * The subreport document, taken from the object at construction and added back to the report
     * on undo.
     */
    private ReportDocument subreport;
    private ClearParameterLinksCommand clearCommand;
    private DeleteOleObjectsCommand subreportLink;

    /**
     * The subreport is fetched first, because both child commands are built from it.
     */
    protected ClearSubreportObjectCommand(final ReportDocument reportDocument, final SubreportObject subreportObject, final boolean adjustParameter) throws InvalidArgumentException, InvalidCommandException {
        super(reportDocument, subreportObject, ClearSubreportObjectCommand.commandName, adjustParameter);
        this.subreport = null;
        this.clearCommand = null;
        this.subreportLink = null;
        this.subreport = subreportObject.getSubreportObject();
        this.subreportLink = DeleteOleObjectsCommand.create(this.subreport);
        this.clearCommand = this.createClearCommand();
    }

    /**
     * Gathers the parameter name of each link state in formula order, and builds a command that
     * clears those links in the subreport. With no formulas, the list is empty.
     */
    private ClearParameterLinksCommand createClearCommand() throws InvalidArgumentException {
        final SubreportObject subreportObject = (SubreportObject)this.getTarget();
        CommonUtil.Assert.assertTrue(subreportObject != null);
        final FormulaList formulas = subreportObject.getFormulas();
        CommonUtil.Assert.assertTrue(formulas != null);
        final ArrayList list = new ArrayList();
        list.clear();
        for (int count = formulas.getCount(), i = 0; i < count; ++i) {
            final SubreportLinkState state = formulas.getState(i);
            CommonUtil.Assert.assertTrue(state != null);
            list.add(state.getParameterName());
        }
        return (ClearParameterLinksCommand)ClearParameterLinksCommand.create(this.getReportDocument(), list, this.subreport);
    }

    protected void prepare() throws CrystalException {
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logExecute(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, true, this.getReportDocument());
        }
        // Base prepare runs first, then each child in the same order that apply uses.
        super.prepare();
        this.subreportLink.prepare();
        this.clearCommand.prepare();
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logExecute(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }

    protected void perform() throws CrystalException {
        // The document is looked up while the object still stands in its section. Once removed, the
        // object takes its document and its registration with it; undo reads the object back, which
        // registers it again, and adds the document back.
        final SubreportObject subreportObject = (SubreportObject)this.getTarget();
        subreportObject.getSubreportObject();
        super.perform();
        this.getReportDefinition().unregisterSubreport(subreportObject);
        subreportObject.deleteSubreport();
    }

    protected void clearTarget() {
        // Each child is released and its field set to null before the base target is cleared.
        this.subreportLink.clearTarget();
        this.subreportLink = null;
        this.clearCommand.clearTarget();
        this.clearCommand = null;
        super.clearTarget();
    }

    protected void apply() throws CrystalException {
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logApply(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, true, this.getReportDocument());
        }
        // Both children are applied before the base step removes the object.
        this.subreportLink.apply();
        this.clearCommand.apply();
        super.apply();
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logApply(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }

    protected void undo() throws CrystalException {
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logUndo(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, true, this.getReportDocument());
        }
        super.undo();
        // An IOException is reported as ReportModificationException, with the command name and the
        // subreport's name.
        try {
            this.getReportDocument().addSubDocument(this.subreport);
        }
        catch (IOException ex) {
            final String[] messageParams = { this.getName(), this.subreport.getReportName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", messageParams);
        }
        // Children are undone in the reverse of their apply order.
        this.clearCommand.undo();
        this.subreportLink.undo();
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logUndo(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }

    protected void redo() throws CrystalException {
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logRedo(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, true, this.getReportDocument());
        }
        // Children are redone in apply order, then the base step is run again through apply.
        this.subreportLink.redo();
        this.clearCommand.redo();
        super.apply();
        if (ClearSubreportObjectCommand.logger.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logRedo(ClearSubreportObjectCommand.logger, ReportCommand.LOG_LEVEL, ClearSubreportObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }
}
