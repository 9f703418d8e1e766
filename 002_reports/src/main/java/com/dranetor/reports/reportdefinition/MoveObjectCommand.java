/*
 * Moves a report object to a section and position as an undoable command. create picks a command
 * matched to the object's kind and falls back to this class for all other objects. The destination
 * section is stored as an index and looked up again at each step. prepare records the start
 * position, adjusts left in multi-column sections, and prepares a nested section resize. apply
 * runs that resize, moves the object and bookmarks it; undo finds the object again from that
 * bookmark, moves it back and undoes the resize.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SizeChangeEvent;

public class MoveObjectCommand extends TargetedCommand
{
    /**
     * Index of the destination section, given by findSectionIndex; sectionAt turns it back into a
     * section in prepare and apply.
     */
    protected int sectionIndex;
    protected BorderDefaults initialPosition;
    protected BorderDefaults newPosition;
    /**
     * Section resize created and prepared in clampPosition, applied before the move and undone
     * after the move back.
     */
    protected ReportCommand nestedCommand;
    /**
     * Bookmark of the moved object, taken in apply; undo resolves the object through it.
     */
    protected BookmarkReference savedState;
    
    /**
     * The end section and end point reach only the drawing-object path. Kinds are tried in a fixed
     * order, so an object that is bound to data takes the drawing path whatever else it reports.
     */
    public static ReportCommand create(final ReportDocument reportDocument, final ReportObject object, final ReportSection section, final BorderDefaults borderDefaults, final ReportSection endSection, final BorderDefaults endPosition) throws ReportException {
        if (reportDocument == null || object == null || section == null || borderDefaults == null) {
            throw new InvalidArgumentException();
        }
        MoveObjectCommand reportCommand;
        if (object.isBoundToData()) {
            reportCommand = MoveDrawingObjectCommand.createMoveCommand(reportDocument, (BorderedReportObject)object, section, borderDefaults, endSection, endPosition);
        }
        else if (object.isReportObjectBase()) {
            reportCommand = MoveReportObjectBaseCommand.create(reportDocument, (ReportObjectBase)object, section, borderDefaults);
        }
        else if (object.isCrossTab()) {
            reportCommand = MoveCrossTabCommand.create(reportDocument, (CrossTabBase)object, section, borderDefaults, false);
        }
        else if (object.isFieldObject()) {
            reportCommand = MoveFieldObjectCommand.create(reportDocument, (FieldObject)object, section, borderDefaults);
        }
        else if (object.isTextObject()) {
            reportCommand = MoveTextObjectCommand.create(reportDocument, (TextObject2)object, section, borderDefaults);
        }
        else {
            final MoveObjectCommand moveObjectCommand = new MoveObjectCommand("MoveObjectCommand", reportDocument, object, section, borderDefaults);
            // Only this fallback path checks its target here.
            moveObjectCommand.validateTarget();
            reportCommand = moveObjectCommand;
        }
        return reportCommand;
    }
    
    MoveObjectCommand(final String commandName, final ReportDocument reportDocument, final ReportObject reportObject, final ReportSection reportSection, final BorderDefaults newPosition) {
        super(reportDocument, commandName, reportObject);
        this.newPosition = newPosition;
        this.sectionIndex = this.findSectionIndex(reportSection);
        this.savedState = null;
    }
    
    @Override
    protected void clearTarget() {
        this.initialPosition = null;
        this.newPosition = null;
        // The nested resize is released together with this command's state.
        if (this.nestedCommand != null) {
            this.nestedCommand.clearTarget();
            this.nestedCommand = null;
        }
        this.savedState = null;
        this.nestedCommand = null;
        super.clearTarget();
    }
    
    public boolean isMoveCommand() {
        return true;
    }
    
    @Override
    protected void prepare() throws CrystalException {
        final ReportObject target = this.getTarget();
        CommonUtil.Assert.assertTrue(target != null);
        final ReportSection section = this.sectionAt(this.sectionIndex);
        CommonUtil.Assert.assertTrue(section != null);
        // Built from the requested position and the object's current size; applyInsets adjusts it
        // before the section resize uses it.
        final SizeChangeEvent sizeChangeEvent = new SizeChangeEvent(this.newPosition, target.getSize());
        final AdornmentProperties adornmentProperties = target.getAdornmentProperties();
        // Taken before any change, so undo can move the object back here.
        this.initialPosition = target.getPosition();
        this.clampPosition(section, adornmentProperties.applyInsets(sizeChangeEvent));
    }
    
    /**
     * With snap-to-grid on, offset is left with whole steps of (snapStep + spacing) taken off until it
     * is below snapStep, and is floored at 0. For example, left 250, step 100 and spacing 20 give
     * offset 10 and a shift of 240. A nested resize of the section is always created, using the
     * insets-adjusted size.
     */
    private void clampPosition(final ReportSection reportSection, final SizeChangeEvent sizeChangeEvent) throws CrystalException {
        final ReportDefinition reportDefinition = this.getReportDefinition();
        // Only multi-column sections change the left coordinate; top is never changed.
        if (reportSection.isMultiColumn()) {
            final SectionLimits sectionLimits = reportDefinition.getSectionLimits();
            final int snapStep = reportSection.getColumnWidth();
            final int spacing = sectionLimits.getSpacing();
            CommonUtil.Assert.assertTrue(this.newPosition != null);
            int offset;
            for (offset = this.newPosition.left; offset >= snapStep; offset -= snapStep + spacing) {}
            if (offset < 0) {
                offset = 0;
            }
            final int shift = this.newPosition.left - offset;
            // Moves left by the computed shift; top stays the same.
            this.newPosition = this.newPosition.translate(-shift, 0);
        }
        this.nestedCommand = ResizeSectionCommand.create(this.getReportDocument(), reportSection, sizeChangeEvent.getEffectiveSize());
        // Prepared now, so its undo knows the section's height from before the move.
        this.nestedCommand.prepare();
    }
    
    @Override
    protected void apply() throws CrystalException {
        final ReportObject target = this.getTarget();
        final ReportSection section = this.sectionAt(this.sectionIndex);
        CommonUtil.Assert.assertTrue(section != null);
        // Children are cleared before the resize and the move.
        target.clearChildren();
        if (this.nestedCommand != null) {
            this.nestedCommand.apply();
        }
        this.getReportDefinition().moveObject(target, section, this.newPosition, -1);
        CommonUtil.Assert.assertTrue(target.getSection() == section);
        // Taken after the move, so the bookmark points at the object in its new place.
        this.savedState = this.createBookmarkReference(target);
    }
    
    @Override
    protected void undo() throws CrystalException {
        // The object is found through the bookmark and becomes the new target. It is moved back to
        // initialPosition before the resize is undone, and the bookmark's section index is then
        // recomputed from the destination section.
        final ReportObject objectOf = this.resolveObject(this.savedState);
        final ReportSection section = this.sectionAt(this.target.sectionIndex);
        CommonUtil.Assert.assertTrue(section != null);
        final ReportSection destination = this.sectionAt(this.savedState.sectionIndex);
        CommonUtil.Assert.assertTrue(destination != null);
        this.getReportDefinition().moveObject(objectOf, section, this.initialPosition, this.target.objectIndex);
        if (this.nestedCommand != null) {
            this.nestedCommand.undo();
        }
        this.setTarget(objectOf);
        this.savedState.sectionIndex = this.findSectionIndex(destination);
    }
}
