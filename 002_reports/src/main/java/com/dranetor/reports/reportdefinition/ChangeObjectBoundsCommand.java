/*
 * Changes a report object's bounds as one undoable command, and for an object bound to data also
 * sets its end section and end point. create checks the arguments and builds the command. execute
 * first runs performChange, which captures the object's current state and builds the sub-commands:
 * a nested bounds command for a matching field heading, and section-resize commands. It then
 * applies the change through redo. The sub-commands live in fields that undo and redo replay, and
 * resetCommands clears them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

public class ChangeObjectBoundsCommand extends Command
{
   private static String commandName = "ChangeObjectBoundsCommand";
   /**
    * Assigned in the static initializer at the end of the class, as a logger named after
    * commandName.
    */
   private static Logger log;
   /**
    * Requested bounds; buildMoveCommand replaces them with a column-folded copy when the object's
    * section is multi-column.
    */
   private SizeChangeEvent newBounds;
   /**
    * Bounds the object had when performChange ran; undo puts them back.
    */
   private SizeChangeEvent currentBounds;
   /**
    * Index of the requested end section, or -1 when none was given; redo and initFromSection turn
    * it back into a section with buildSection.
    */
   private int endSectionIndex;
   /**
    * End section index and end point the drawing object had before the change, captured by
    * initFromSection and restored by undo.
    */
   private int newEndSectionIndex;
   /**
    * Requested end point; initFromSection raises its y to the box's line width when it is smaller.
    */
   private BorderDefaults endPoint;
   private BorderDefaults newEndPoint;
   /**
    * Resize commands for the object's own section and for the end section, plus the nested command
    * that moves a matching heading; each is null when not needed.
    */
   private ReportCommand moveCommand = null;
   private ReportCommand resizeCommand = null;
   private Command objectBoundsCommand = null;

   /**
    * Throws ReportCommandException when doc, rpo or bounds is null, or when an object bound to
    * data lacks an end section or end point. For such an object whose end section is its own
    * section, the bounds are rebuilt from the requested top-left corner and the end point instead
    * of the requested size.
    */
   public static Command create(ReportDocument doc, ReportObject rpo, SizeChangeEvent bounds, ReportSection endSection, BorderDefaults endPoint, boolean isUndoable) throws ReportCommandException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         Object[] logArgs = new Object[]{"reportObject=" + rpo, "newBounds=" + bounds, "newEndSection=" + endSection, "newEndPoint=" + endPoint};
         CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, doc, logArgs);
      }

      if (doc != null && rpo != null && bounds != null) {
         if (rpo.isBoundToData() && (endSection == null || endPoint == null)) {
            throw new ReportCommandException(ReportDefinitionResources.getFactory(), "DrawingObjectRequiresEndSectionAndPoint");
         }

         SizeChangeEvent boundsToExecute = bounds;
         if (rpo.isBoundToData() && rpo.getSection() == endSection) {
            boundsToExecute = new SizeChangeEvent(bounds.getTopLeft(), endPoint);
         }

         Command command = new ChangeObjectBoundsCommand(doc, rpo, boundsToExecute, endSection, endPoint, isUndoable);
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, command, false, doc, null);
         }

         return command;
      }
      throw new ReportCommandException();
   }

   /**
    * Keeps the end section only as its index from getSectionIndex, or -1 when endSection is null.
    */
   private ChangeObjectBoundsCommand(ReportDocument doc, ReportObject rpo, SizeChangeEvent bounds, ReportSection endSection, BorderDefaults endPoint, boolean isUndoable) {
      super(doc, commandName, rpo, isUndoable);
      this.newBounds = bounds;
      this.endSectionIndex = -1;
      this.endPoint = endPoint;
      if (endSection != null) {
         this.endSectionIndex = this.getSectionIndex(endSection);
      }

   }

   /**
    * performChange runs objectBoundsCommand whenever it is non-null, so a leftover command would
    * run again if it were not cleared here.
    */
   protected void resetCommands() {
      this.moveCommand = null;
      this.resizeCommand = null;
      this.objectBoundsCommand = null;
   }

   /**
    * Only prepares the change and does not set this object's bounds. It syncs a matching heading,
    * captures the current bounds, and builds the section sub-commands along one of three paths:
    * bound to data, referenced by a cross-tab, or plain.
    */
   void performChange() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportObject rpo = this.getReportObject();
      Assert.check(rpo != null);
      // Only a plain field looks for a heading to keep aligned. This also keeps syncSiblingBounds'
      // assertion that the object is not a heading.
      if (!rpo.isFieldHeading() && !rpo.isReferenced()) {
         this.syncSiblingBounds();
      }

      // The heading's own command runs at once, before this object moves; undo and redo later
      // replay it.
      if (this.objectBoundsCommand != null) {
         this.objectBoundsCommand.execute();
      }

      // Read before redo changes anything, so undo has the pre-change bounds.
      this.currentBounds = rpo.getBounds();
      boolean fixSection = this.newBounds.equals(this.currentBounds) && this.currentBounds.y != this.newBounds.y;
      if (rpo.isBoundToData()) {
         Assert.check(rpo instanceof DrawingObject);
         DrawingObject bobj = (DrawingObject)rpo;
         this.initFromSection(bobj);
      } else if (rpo.isReferenced()) {
         this.updateFromGroup(rpo);
      } else if (!rpo.isBoundToData()) {
         this.buildMoveCommand(rpo, fixSection);
      }

      // The section sub-commands are prepared now, so their undo knows the heights from before the change.
      if (this.moveCommand != null) {
         this.moveCommand.prepare();
      }

      if (this.resizeCommand != null) {
         this.resizeCommand.prepare();
      }

      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   void finish() {
   }

   /**
    * The object's bounds, end section and end point are captured and the sub-commands built; the
    * change is then made as redo makes it.
    */
   protected void execute() throws CrystalException {
      this.performChange();
      this.redo();
   }

   /**
    * Undoes the heading command, then the two section resizes, and then restores the captured
    * bounds in the object's current section. An object bound to data also gets back the end
    * section and end point it had before the change.
    */
   protected void undo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      if (this.objectBoundsCommand != null) {
         this.objectBoundsCommand.undo();
      }

      if (this.moveCommand != null) {
         this.moveCommand.undo();
      }

      if (this.resizeCommand != null) {
         this.resizeCommand.undo();
      }

      ReportObject rpo = this.getReportObject();
      this.getDefinition().setObjectBounds(rpo, rpo.getSection(), this.currentBounds);
      if (rpo.isBoundToData()) {
         DrawingObject bobj = (DrawingObject)rpo;
         ReportSection endSection = this.buildSection(this.newEndSectionIndex);
         bobj.setEndSection(endSection);
         bobj.setEndPoint(this.newEndPoint);
      }

      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   /**
    * Applies the requested bounds, end section and end point, and replays the sub-commands.
    */
   protected void redo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportObject rpo = this.getReportObject();
      // The object's bounds are set first, and then the heading and section sub-commands are
      // replayed in the same order undo uses.
      this.getDefinition().setObjectBounds(rpo, rpo.getSection(), this.newBounds);
      if (this.objectBoundsCommand != null) {
         this.objectBoundsCommand.redo();
      }

      if (this.moveCommand != null) {
         this.moveCommand.redo();
      }

      if (this.resizeCommand != null) {
         this.resizeCommand.redo();
      }

      // The requested end section is rebuilt from its stored index, and the end point is the one
      // possibly raised by initFromSection.
      if (rpo.isBoundToData()) {
         DrawingObject bobj = (DrawingObject)rpo;
         ReportSection endSection = this.buildSection(this.endSectionIndex);
         bobj.setEndSection(endSection);
         bobj.setEndPoint(this.endPoint);
      }

      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   /**
    * Fails Assert.check whenever it is called.
    */
   protected void assertUnreachable() {
      Assert.check(false);
   }

   /**
    * In a multi-column section, the left edge is folded back into the first column by stepping
    * back a column width plus the horizontal gap each time. Example: width 3000, gap 200, left
    * 6500 goes 6500, 3300, 100, so the offsets are 6400 each side. With left 3100 it goes to -100,
    * which is clamped to 0, so the offset is 3100. The section is then resized to the bottom of
    * the inset bounds.
    */
   protected void buildMoveCommand(ReportObject rpo, boolean fixSection) throws CrystalException {
      Assert.check(!rpo.isBoundToData());
      ReportSection section = rpo.getSection();
      ReportDefinition rptDef = this.getDefinition();
      rptDef.getOutputType();
      int topLeftX;
      int leftOffset;
      int rightOffset;
      if (section.isMultiColumn()) {
         SectionLimits limits = rptDef.getMultiColumnInfo();
         int rptWidth = section.getColumnWidth();
         int leftMargin = limits.getHorizontalGap();

         // Fold the left edge back into the first column.
         for(topLeftX = this.newBounds.getLeft(); topLeftX >= rptWidth; topLeftX -= rptWidth + leftMargin) {
         }

         topLeftX = topLeftX < 0 ? 0 : topLeftX;
         leftOffset = this.newBounds.getLeft() - topLeftX;
         rightOffset = leftOffset;
         int topOffset = 0;
         int bottomOffset = 0;
         PageMargins margins = new PageMargins(leftOffset, rightOffset, topOffset, bottomOffset);
         this.newBounds = this.newBounds.adjust(margins);
      }

      AdornmentProperties insets = rpo.getAdornmentProperties();
      SizeChangeEvent offsetBounds = insets.applyInsets(this.newBounds);
      // The object's section is resized so its height reaches the bottom of the object's bounds
      // after insets.
      this.moveCommand = ResizeSectionCommand.create(this.getReportDocument(), rpo.getSection(), offsetBounds.getBottom());
   }

   /**
    * Finds the heading that has the same object name. It acts only when the heading's left and
    * right edges currently equal the field's, and then builds a nested command that gives the
    * heading the new left and right edges while it keeps its own top and bottom. The nested
    * command is undoable exactly when this command reports isUnified.
    */
   protected void syncSiblingBounds() throws ReportModificationException {
      Assert.check(!this.getReportObject().isFieldHeading());
      ReportObject returnValue = this.getReportObject();
      String key = returnValue.getObjectName();
      ReportDefinition rptDef = this.getDefinition();
      FieldHeading heading = rptDef.findHeading(key);
      if (heading != null) {
         SizeChangeEvent headingBounds = heading.getBounds();
         SizeChangeEvent fieldBounds = returnValue.getBounds();
         if (headingBounds.getLeft() == fieldBounds.getLeft() && headingBounds.getRight() == fieldBounds.getRight()) {
            SizeChangeEvent validBounds = new SizeChangeEvent(this.newBounds.getLeft(), headingBounds.getTop(), this.newBounds.getRight(), headingBounds.getBottom());

            try {
               ReportDocument doc = this.getReportDocument();
               SizeChangeEvent newBounds = validBounds;
               boolean isUndoable = super.isUnified();
               this.objectBoundsCommand = create(doc, heading, newBounds, null, new BorderDefaults(0, 0), isUndoable);
            } catch (ReportCommandException e) {
               throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ChangeObjectBoundsCommandInvalidArg");
            }
         }

      }
   }

   /**
    * Captures the drawing object's current end section and end point for undo, then builds resize
    * commands from its inset bounds. A line of the same extent resizes its own section to the
    * bottom edge. A box resizes its section to the top plus the line width when its height exceeds
    * twice that width, and otherwise to its bottom. Other drawing objects get no sub-command.
    */
   protected void initFromSection(DrawingObject bobj) throws CrystalException {
      ReportSection newEndSection = bobj.getEndSection();
      this.newEndSectionIndex = this.getSectionIndex(newEndSection);
      this.newEndPoint = bobj.getEndPoint();
      Assert.check(this.newEndPoint != null);
      AdornmentProperties insets = bobj.getAdornmentProperties();
      SizeChangeEvent offsetBounds = insets.applyInsets(this.newBounds);
      if (bobj.isLine() && ((LineObject)bobj).isSameExtent()) {
         this.moveCommand = ResizeSectionCommand.create(this.getReportDocument(), bobj.getSection(), offsetBounds.getBottom());
      } else if (bobj.isBox()) {
         int border = insets.getLineWidth();
         int newTop;
         // Example: line width 20 and inset top 100. A height of 60 exceeds 40, so the section is
         // resized to 120. A height of 30 does not, so it is resized to the bottom, 130.
         if (offsetBounds.getHeight() > 2 * border) {
            newTop = offsetBounds.getTop() + border;
         } else {
            newTop = offsetBounds.getBottom();
         }

         this.moveCommand = ResizeSectionCommand.create(this.getReportDocument(), bobj.getSection(), newTop);
         // An end point above the line width is pushed down to it, and the end section is resized
         // to that width.
         if (this.endPoint.y < border) {
            ReportSection endSection = this.buildSection(this.endSectionIndex);
            this.endPoint = new BorderDefaults(this.endPoint.x, border);
            offsetBounds.translate(0, border - this.endPoint.y);
            this.resizeCommand = ResizeSectionCommand.create(this.getReportDocument(), endSection, border);
         }
      }

   }

   /**
    * Throws when the referenced object has no cross-tab. Otherwise the change in the object's
    * height is added to the bottom of the cross-tab grid, and the cross-tab's section is resized
    * to that. Example: new height 900, old height 600 and grid bottom 2000 give 2300.
    */
   protected void updateFromGroup(ReportObject rpo) throws CrystalException {
      if (rpo.isReferenced()) {
         CrossTabBase crossTab = rpo.getCrossTab();
         if (crossTab == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", this.getCommandName());
         } else {
            int leftDif = this.newBounds.getHeight() - rpo.getHeight();
            int topDif = this.newBounds.getWidth() - rpo.getWidth();
            int gridCol = crossTab.getGridBounds().getBottom();
            gridCol += leftDif;
            this.moveCommand = ResizeSectionCommand.create(this.getReportDocument(), crossTab.getSection(), gridCol);
         }
      }
   }

   static {
      log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
