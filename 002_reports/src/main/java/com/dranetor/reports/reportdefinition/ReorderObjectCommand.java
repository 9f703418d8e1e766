package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Puts a report object at a new position in its section's drawing (z) order; undo puts it back
 * at the position it had. A position past the end places the object last.
 */
public class ReorderObjectCommand extends TargetedCommand
{
  private static String commandName = "ReorderObjectCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final int newZOrder;
  private int oldZOrder = -1;

  /**
   * A null document or object, or a negative position, is rejected.
   */
  public static Command create(ReportDocument document, ReportObject reportObject, int newZOrder)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "reportObject=" + reportObject, "newZOrder=" + newZOrder };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || reportObject == null || newZOrder < 0 || reportObject.getSection() == null)
        throw new InvalidArgumentException();
    ReorderObjectCommand command = new ReorderObjectCommand(document, reportObject, newZOrder);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logCreate(log, logLevel, commandName, command, false, document, (Object[]) null);
    }
    return command;
  }

  private ReorderObjectCommand(ReportDocument document, ReportObject reportObject, int newZOrder) {
    super(document, commandName, reportObject);
    this.newZOrder = newZOrder;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    ReportObject target = getTarget();
    oldZOrder = target.getSection().indexOfObject(target);
  }

  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    moveTo(newZOrder);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  protected void undo()
    throws CrystalException
  {
    moveTo(oldZOrder);
  }

  /**
   * The target is held by its index in the section, so it is taken again at its new index.
   */
  private void moveTo(int zOrder)
  {
    ReportObject target = getTarget();
    int current = target.getSection().indexOfObject(target);
    getReportDefinition().changeZOrder(target, zOrder - current);
    setTarget(target);
  }
}
