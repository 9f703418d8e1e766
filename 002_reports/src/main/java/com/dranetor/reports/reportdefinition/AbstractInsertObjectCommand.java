/*
 * Inserts a report object into a section as an undoable command; subclasses supply the object
 * through getInsertedObject and may add a later step through execute2. execute validates the name
 * and sizes the rectangle. It then pulls the rectangle back into the first column and clamps
 * adornments inside the section. Next it runs a nested shift command sized from computeIndex,
 * inserts and names the object, and records a bookmark reference to it. undo resolves that
 * bookmark, caches the object, removes it and undoes the shift, while redo replays the shift and
 * reinserts the cached object at the bookmarked index. The position, section index, nested
 * command, bookmark and cache are shared across these calls, so execute must come before undo, and
 * undo before redo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.NameValidator;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ValidationException;

import org.apache.log4j.Logger;

public abstract class AbstractInsertObjectCommand extends ReportCommand {
   /**
    * Fixed log category and log-message name used by every subclass; the commandName constructor
    * argument is a separate value passed to the superclass.
    */
   private static String commandName = "InsertObjectCommand";
   private static Logger log;
   /**
    * Index of the target section, found once in the constructor; execute and redo fetch the
    * section again through getSection with it.
    */
   protected final int areaIndex;
   /**
    * Requested rectangle; execute replaces it with the adjusted one, and redo reinserts at that
    * adjusted value.
    */
   protected SizeChangeEvent position;
   protected String objectName;
   /**
    * Bookmark to the inserted object, set once in execute; undo resolves the object through it and
    * redo uses its index as the insert slot.
    */
   protected BookmarkReference insertedRef;
   /**
    * Shift command built in execute; null when the factory returns none, in which case execute,
    * undo and redo all skip it.
    */
   private ReportCommand nestedCommand = null;
   /**
    * Holds the removed object between undo and redo.
    */
   private ObjectCache objectCache = null;

   AbstractInsertObjectCommand(ReportDocument reportDocument, String commandName, ReportSection section, SizeChangeEvent position) {
      super(reportDocument, commandName);
      this.position = position;
      this.areaIndex = this.findSectionIndex(section);
      this.objectCache = ObjectCache.create(this.getCommandName());
   }

   AbstractInsertObjectCommand(ReportDocument reportDocument, String commandName, ReportSection section, SizeChangeEvent position, String objectName) {
      this(reportDocument, commandName, section, position);
      this.objectName = objectName;
   }

   /**
    * Drops the nested command and the cache; afterwards undo and redo cannot run, since both
    * dereference objectCache.
    */
   protected void release() {
      this.nestedCommand = null;
      this.objectCache.clear();
      this.objectCache = null;
      super.release();
   }

   public void validateName() throws ValidationException {
      // A null or empty name skips both checks, so unnamed objects are always accepted; the
      // duplicate check runs before the syntax check.
      if (this.objectName != null && this.objectName.length() > 0) {
         if (this.getReportDocument().findNamedObject(this.objectName) != null) {
            throw new ValidationException(ReportDefinitionResources.getFactory(), "ObjectNameIsDuplicate", this.objectName);
         }

         if (!NameValidator.isValidName(this.objectName)) {
            throw new ValidationException(ReportDefinitionResources.getFactory(), "ObjectNameIsInvalid", this.objectName);
         }
      }

   }

   protected void execute() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      // Runs before anything changes, so a rejected name leaves the report untouched.
      this.validateName();
      ReportObject reportObject = this.getInsertedObject();
      Assert.check(reportObject != null);
      if (reportObject == null) {
         // A null name is sent as an empty string in the message parameters.
         String[] params = new String[]{this.getCommandName(), this.objectName != null ? this.objectName : ""};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
      } else {
         // A zero size is replaced by the object's default size at the same location.
         if (this.position.getSize().equals(TwipSize.ZERO_SIZE)) {
            TwipSize defaultSize = reportObject.getDefaultSize();
            this.position = new SizeChangeEvent(this.position.getLocation(), defaultSize);
         }

         ReportSection section = this.getSection(this.areaIndex);
         Assert.check(section != null);
         ReportDefinition reportDefinition = this.getReportDefinition();
         if (section.usesColumnLayout()) {
            SectionLimits sectionLimits = reportDefinition.getSectionLimits();
            int columnWidth = section.getColumnWidth();
            int columnGap = sectionLimits.getColumnGap();

            // Bring the left edge back into the first column.
            int newLocationLeft;
            // Steps back one column plus gap at a time until the edge is inside the first column:
            // with width 2000 and gap 100, left 4300 becomes 2200, then 100.
            for(newLocationLeft = this.position.left; newLocationLeft >= columnWidth; newLocationLeft -= columnWidth + columnGap) {
            }

            // An edge that lands in a gap goes negative: with width 2000 and gap 100, left 2050
            // gives -50, which is clamped to 0.
            if (newLocationLeft < 0) {
               newLocationLeft = 0;
            }

            // Left and right move by the same amount, so the width is kept and top and bottom stay
            // as they were.
            int moveLeft = this.position.left - newLocationLeft;
            this.position = new SizeChangeEvent(this.position.left - moveLeft, this.position.top, this.position.right - moveLeft, this.position.bottom);
         }

         // fitInto is the rectangle including adornments; a negative edge means the adornment
         // would stick out above or left of the section.
         SizeChangeEvent fitInto = reportObject.getAdornmentProperties().fitInto(this.position);
         // Both rectangles move down by the overshoot: with fitInto.top -30, position moves down
         // 30 and fitInto gets top 0 and bottom raised by 30.
         if (fitInto.top < 0) {
            this.position = new SizeChangeEvent(this.position.left, this.position.top - fitInto.top, this.position.right, this.position.bottom - fitInto.top);
            fitInto = new SizeChangeEvent(fitInto.left, 0, fitInto.right, fitInto.bottom - fitInto.top);
         }

         // Same correction horizontally, moving both rectangles right by the left overshoot.
         if (fitInto.left < 0) {
            this.position = new SizeChangeEvent(this.position.left - fitInto.left, this.position.top, this.position.right - fitInto.left, this.position.bottom);
            fitInto = new SizeChangeEvent(0, fitInto.top, fitInto.right - fitInto.left, fitInto.bottom);
         }

         // By default the bottom of the adorned rectangle, handed to the shift-command factory for
         // this section.
         int size = this.computeIndex(reportObject, fitInto);
         this.nestedCommand = ShiftCommandFactory.createShiftCommand(this.getReportDocument(), section, size);
         if (this.nestedCommand != null) {
            this.nestedCommand.execute();
         }

         reportDefinition = this.getReportDefinition();
         // -1 is passed here, while redo instead passes the slot recorded in insertedRef.
         reportDefinition.insertObject(reportObject, section, this.position, -1);
         if (this.objectName != null && this.objectName.length() > 0) {
            reportDefinition.nameObject(reportObject, this.objectName);
         }

         // execute runs once per command, so no bookmark exists yet.
         Assert.check(this.insertedRef == null);
         this.insertedRef = this.createBookmarkReference(reportObject);
         Assert.check(this.insertedRef != null);
         // The subclass step runs only after the object is inserted, named and bookmarked.
         this.execute2();
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
         }

      }
   }

   protected abstract ReportObject getInsertedObject() throws CrystalException;

   /**
    * Subclasses may override this to derive the shift value differently; the base ignores
    * reportObject.
    */
   protected int computeIndex(ReportObject reportObject, SizeChangeEvent entireBoundingRectangle) {
      return entireBoundingRectangle.bottom;
   }

   public boolean isUndoable() {
      return true;
   }

   protected void undo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportObject reportObject = this.resolveObject(this.insertedRef);
      Assert.check(reportObject != null);
      if (reportObject == null) {
         String[] params = new String[]{this.getCommandName(), this.objectName};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
      } else {
         // Stores the object only if the cache is empty; an earlier cached entry is kept.
         if (!this.objectCache.isCached()) {
            this.objectCache.store(reportObject);
         }

         // The object is removed before the shift is undone, the reverse of execute's order.
         this.getReportDefinition().removeObject(reportObject, false);
         if (this.nestedCommand != null) {
            this.nestedCommand.undo();
         }

         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
         }

      }
   }

   protected void redo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      Object result = null;
      if (this.nestedCommand != null) {
         // The shift is replayed before the object is reinserted, matching execute's order.
         this.nestedCommand.redo();
      }

      ReportSection section = this.getSection(this.areaIndex);
      Assert.check(this.objectCache.isCached());
      // Rebuilds the object from the cache into the freshly fetched section.
      ReportObject reportObject = this.objectCache.restore(section);
      if (reportObject == null) {
         String[] params = new String[]{this.getCommandName(), this.objectName};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
      } else {
         // A restored named object must still carry the name given at execute.
         Assert.check(this.objectName == null || this.objectName.length() == 0 || reportObject.getObjectName().equals(this.objectName));
         ReportDefinition reportDefinition = this.getReportDefinition();
         Assert.check(reportDefinition != null);
         Assert.check(reportObject != null);
         reportDefinition.insertObject(reportObject, section, this.position, this.insertedRef.index);
         // Reinserting at the bookmarked index must make the old bookmark resolve to this same
         // object.
         Assert.check(reportObject == this.resolveObject(this.insertedRef));
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
         }

      }
   }

   static {
      // The category ends in the fixed commandName, so all subclasses log under one category.
      log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   }

   /** The step a subclass adds after the insert (InsertSubreportObjectCommand moves the cross-tabs and clears the OLE objects); the base adds none. */
   protected void execute2() throws CrystalException {
   }
}
