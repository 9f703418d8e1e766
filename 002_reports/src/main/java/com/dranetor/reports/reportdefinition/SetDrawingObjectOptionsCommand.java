/*
 * Public create overloads for a box or a line both narrow their argument to a DrawingObject and
 * reach one private factory, which logs the request, rejects null input and builds the command.
 * prepare records the target's current flags, execute writes the new ones through setOptions, and
 * undo writes the recorded ones back through that same method, so undo depends on prepare having
 * run first. Each change ends by notifying the report definition.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Sets whether a line or box extends to the bottom of its section, and for a box whether its
 * border is rounded (closed on all sides); undo restores both flags.
 */
public class SetDrawingObjectOptionsCommand extends TargetedCommand
{
  private static String commandName = "SetDrawingObjectOptionsCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final boolean extendToBottom;
  private final boolean rounded;
  private boolean oldExtendToBottom;
  /**
   * Filled in by prepare; it stays false for any target that is not a box object.
   */
  private boolean oldRounded;

  public static Command create(ReportDocument document, BoxElement box, boolean extendToBottom, boolean rounded)
    throws InvalidArgumentException
  {
    return create(document, (DrawingObject) box, extendToBottom, rounded);
  }

  public static Command create(ReportDocument document, LineObject line, boolean extendToBottom)
    throws InvalidArgumentException
  {
    // A line passes false for rounded, and setOptions applies that flag only when the target
    // reports itself as a box object.
    return create(document, (DrawingObject) line, extendToBottom, false);
  }

  private static Command create(ReportDocument document, DrawingObject drawingObject, boolean extendToBottom, boolean rounded)
    throws InvalidArgumentException
  {
    // Logging happens before validation, so a request with a null document or object is still
    // logged before it is rejected.
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "drawingObject=" + drawingObject, "extendToBottom=" + extendToBottom, "rounded=" + rounded };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || drawingObject == null)
        throw new InvalidArgumentException();
    return new SetDrawingObjectOptionsCommand(document, drawingObject, extendToBottom, rounded);
  }

  private SetDrawingObjectOptionsCommand(ReportDocument document, DrawingObject drawingObject, boolean extendToBottom, boolean rounded) {
    super(document, commandName, drawingObject);
    this.extendToBottom = extendToBottom;
    this.rounded = rounded;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    DrawingObject target = (DrawingObject) getTarget();
    oldExtendToBottom = target.isExtendToBottom();
    // The && skips the BoxElement cast for non-box targets and records false for them, so undo has
    // nothing to put back on that flag.
    oldRounded = target.isBoxObject() && ((BoxElement) target).isRounded();
  }

  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    setOptions(extendToBottom, rounded);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  protected void undo()
    throws CrystalException
  {
    setOptions(oldExtendToBottom, oldRounded);
  }

  private void setOptions(boolean extend, boolean round)
  {
    DrawingObject target = (DrawingObject) getTarget();
    target.setExtendToBottom(extend);
    // The same isBoxObject guard as in prepare keeps the cast off non-box targets.
    if (target.isBoxObject())
      ((BoxElement) target).setRounded(round);
    // Listeners are notified once, after both flags are written, so they never see one flag
    // changed without the other.
    getReportDefinition().notifyChanged();
  }
}
