/*
 * Inserts a subreport into a report section as an undoable command and attaches the subreport's
 * document to the base document. create checks its arguments, pairs the command with a
 * DeleteOleObjectsCommand for the subreport and validates the object name. getInsertedObject
 * builds the SubreportObject and adjusts the insertion bounds. execute attaches the subdocument
 * before the base insert, and execute2 folds the subreport's cross-tab layout into its report
 * layout before running the paired command. undo and redo drive the paired command in opposite
 * directions around the base undo and redo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;

import org.apache.log4j.Logger;

public class InsertSubreportObjectCommand extends AbstractInsertObjectCommand {
    private static final String COMMAND_NAME = "InsertSubreportObjectCommand";
    private final ReportDocument subreportDocument;
    private final boolean onDemand;
    /**
     * Paired command made for the subreport document. Its execute runs on undo, its undo on redo,
     * and its execute2 after the cross-tab sections are moved.
     */
    private final DeleteOleObjectsCommand subreportLink;
    private static final Logger logger;

    public static ReportCommand create(ReportDocument baseDocument, ReportSection section, SizeChangeEvent position, ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName) throws CommandException, InvalidArgumentException, ValidationException {
        AbstractInsertObjectCommand command;
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            Object[] params = {"section=" + section, "bound=" + position, "subreportDocument=" + subreportDocument, "isOnDemandSubreport=" + isOnDemandSubreport, "objectName=" + objectName};
            CommandLogger.log(logger, ReportCommand.TRACE, COMMAND_NAME, null, true, baseDocument, params);
        }
        // A null base document, section, position or subreport document throws CommandException.
        // objectName is not checked here.
        CommonUtil.Assert.check(baseDocument != null && section != null && position != null && subreportDocument != null);
        if (baseDocument == null || section == null || position == null || subreportDocument == null) {
            throw new CommandException();
        }
        DeleteOleObjectsCommand subreportLink = DeleteOleObjectsCommand.create(subreportDocument);
        command = new InsertSubreportObjectCommand(baseDocument, section, position, subreportDocument, isOnDemandSubreport, objectName, subreportLink);
        // Name validation runs on the built command, so a bad name fails before the command is
        // returned.
        command.validateName();
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.log(logger, ReportCommand.TRACE, COMMAND_NAME, command, false, baseDocument, null);
        }
        return command;
    }

    private InsertSubreportObjectCommand(ReportDocument baseDocument, ReportSection section, SizeChangeEvent position, ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName, DeleteOleObjectsCommand subreportLink) {
        super(baseDocument, COMMAND_NAME, section, position, objectName);
        this.subreportDocument = subreportDocument;
        this.onDemand = isOnDemandSubreport;
        this.subreportLink = subreportLink;
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected ReportObject getInsertedObject() throws CrystalException {
        ReportDefinition reportDef = getDocument().getReportDefinition();
        SubreportObject reportObject = null;
        ReportDocument srDoc = this.subreportDocument;
        ReportSection topLevelSection = getSection(this.areaIndex);
        CommonUtil.Assert.check(srDoc != null);
        int subreportSize = srDoc.getChildKey();
        ColorScheme cs = reportDef.getColorScheme(0);
        CommonUtil.Assert.check(cs != null);
        // An on-demand subreport gets Color.BLUE. Any other subreport gets new Color(0), which is
        // black.
        if (this.onDemand) {
            reportObject = new SubreportObject(topLevelSection, cs, Color.BLUE, subreportSize);
        } else {
            reportObject = new SubreportObject(topLevelSection, cs, new Color(0), subreportSize);
        }
        reportObject.setOnDemand(this.onDemand);
        FormulaList formulaList = new FormulaList();
        reportObject.setFormulas(formulaList);
        // The adornment is built in every case, but only the non-on-demand object receives it,
        // with single lines on all four sides. The insets below are still taken from this
        // adornment.
        AdornmentProperties adornment = new AdornmentProperties();
        if (!this.onDemand) {
            adornment.setLeftLineStyle(LineStyle.singleLine);
            adornment.setRightLineStyle(LineStyle.singleLine);
            adornment.setTopLineStyle(LineStyle.singleLine);
            adornment.setBottomLineStyle(LineStyle.singleLine);
            reportObject.setAdornmentProperties(adornment);
        }
        // Move the bounds by the offset between the requested and the inset top-left corner
        SizeChangeEvent insets = adornment.applyInsets(this.position);
        // Example: a requested top-left of (100, 200) and an inset top-left of (120, 220) give an
        // offset of (-20, -20), so the new top-left is (80, 180). The extent is kept unchanged.
        TwipSize topLeftOffset = new TwipSize(this.position.getTopLeft().x - insets.getTopLeft().x, this.position.getTopLeft().y - insets.getTopLeft().y);
        TwipSize sizeDiff = new TwipSize(insets.getSize().x - this.position.getSize().x, insets.getSize().y - this.position.getSize().y);
        this.position = new SizeChangeEvent(new BorderDefaults(this.position.getTopLeft().x + topLeftOffset.cx, this.position.getTopLeft().y + topLeftOffset.cy), this.position.getExtent());
        return reportObject;
    }

    private void copySection(ReportSection fromSection, ReportSection toSection) {
        toSection.setName(fromSection.getName());
        // Objects are added to the new section in the same order they have in the old one.
        for (int i = 0; i < fromSection.getObjectCount(); i++) {
            toSection.addObject(fromSection.getObject(i));
        }
        ReportDefinitionView view = this.subreportDocument.getReportDefinition();
        for (int i = 0; i < view.getSectionCount(); i++) {
            ReportSection section = view.getSection(i);
            for (int j = 0; j < section.getObjectCount(); j++) {
                ReportObject object = section.getObject(j);
                // Only data-bound objects are checked and cast to DrawingObject. Each one whose
                // area is the old section is moved to the new section, across every section of the
                // subreport definition.
                if (object.isBoundToData() && ((DrawingObject) object).getArea() == fromSection) {
                    ((DrawingObject) object).setArea(toSection);
                }
            }
        }
        toSection.setPosition(fromSection.getPosition());
    }

    private void copyCrossTabSections(SectionLayout selectedLayout, SectionLayout newLayout) {
        ReportDefinition def = this.subreportDocument.getReportDefinition();
        Area areas1 = selectedLayout.getPrimarySide();
        Area areas2 = selectedLayout.getSecondarySide();
        Area[] areas = {areas1, areas2};
        // New sections are numbered after those the target layout already has on each side. With 2
        // primary sections there and 3 to move, the new ones get indices 2, 3 and 4.
        int[] newAreaOffsets = {newLayout.getPrimaryCount(), newLayout.getSecondaryCount()};
        for (int k = 0; k < areas.length; k++) {
            int sectionCount = areas[k].getSectionCount();
            ReportSection[] oldSections = new ReportSection[sectionCount];
            for (int i = 0; i < sectionCount; i++) {
                ReportSection oldSection = areas[k].getSection(i);
                oldSections[i] = oldSection;
                // k == 0 selects the primary side and k == 1 the secondary side.
                ReportSection newSection = newLayout.createObject(k == 0, i + newAreaOffsets[k]);
                copySection(oldSection, newSection);
                def.addSection(newSection);
            }
            // Old sections are collected first and removed only after all copies are made, so
            // removing them cannot shift the positions that getSection(i) reads during copying.
            for (int j = 0; j < sectionCount; j++) {
                def.removeSection(oldSections[j], false);
            }
        }
    }

    // Moves the sections of the subreport's cross-tab layout into its target layout
    private void removeCrossTabs(ReportDocument document) {
        ReportDefinitionView view = this.subreportDocument.getReportDefinition();
        SectionLayout.PageAreaPair selectedLayout = view.getPageAreaPair();
        // Without a page area pair, the subreport is left as it is.
        if (selectedLayout != null) {
            SectionLayout newLayout = view.getReportAreaPair();
            copyCrossTabSections(selectedLayout, newLayout);
            // The emptied cross-tab layout is dropped from the layout list once its sections are
            // copied.
            view.getLayoutList().remove(selectedLayout);
        }
    }

    @Override
    protected void execute2() throws CrystalException {
        // The order is fixed: first the base step, then the subreport's cross-tab sections are
        // moved, then the paired command's execute2 runs.
        super.execute2();
        removeCrossTabs(this.subreportDocument);
        this.subreportLink.execute2();
    }

    @Override
    protected void execute() throws CrystalException {
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.logStart(logger, ReportCommand.TRACE, COMMAND_NAME, this, true, getDocument());
        }
        // The subdocument is attached before the base insert runs. An IOException becomes a
        // ReportModificationException that names this command and the subreport.
        try {
            getDocument().addSubDocument(this.subreportDocument);
        } catch (IOException ex) {
            String[] args = {getCommandName(), this.subreportDocument.getReportName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorAttachingSubreport", args);
        }
        super.execute();
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.logStart(logger, ReportCommand.TRACE, COMMAND_NAME, this, false, getDocument());
        }
    }

    @Override
    protected void undo() throws CrystalException {
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.log(logger, ReportCommand.TRACE, COMMAND_NAME, this, true, getDocument());
        }
        // Undo runs the paired command's execute before the base undo. Redo below performs the
        // opposite steps in reverse order.
        this.subreportLink.execute();
        super.undo();
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.log(logger, ReportCommand.TRACE, COMMAND_NAME, this, false, getDocument());
        }
    }

    @Override
    protected void redo() throws CrystalException {
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.logEnd(logger, ReportCommand.TRACE, COMMAND_NAME, this, true, getDocument());
        }
        try {
            // Redo re-attaches the subdocument the same way execute does, before the base redo.
            getDocument().addSubDocument(this.subreportDocument);
        } catch (IOException ex) {
            String[] args = {getCommandName(), this.subreportDocument.getReportName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorAttachingSubreport", args);
        }
        super.redo();
        this.subreportLink.undo();
        if (logger.isEnabledFor(ReportCommand.TRACE)) {
            CommandLogger.logEnd(logger, ReportCommand.TRACE, COMMAND_NAME, this, false, getDocument());
        }
    }

    static {
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand.InsertSubreportObjectCommand");
    }
}
