/*
 * Renames a report object through the report definition: prepare validates the target and saves
 * its name, execute passes the new name to renameObject, and undo passes the saved one, with a
 * change notice sent only when renameObject returns true.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Gives a report object a new name (field objects that refer to it by name follow); undo gives
 * it back the name it had.
 */
public class RenameObjectCommand extends TargetedCommand
{
  private static String commandName = "RenameObjectCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final String newName;
  /**
   * Null until prepare runs, so undo depends on prepare having recorded the name first.
   */
  private String oldName = null;

  /**
   * A null document, object or name is rejected.
   */
  public static Command create(ReportDocument document, ReportObject reportObject, String newName)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "reportObject=" + reportObject, "newName=" + newName };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    // Unlike the area and section renames, create does no existence check; the target is checked
    // only when prepare calls validateTarget.
    if (document == null || reportObject == null || newName == null)
        throw new InvalidArgumentException();
    RenameObjectCommand command = new RenameObjectCommand(document, reportObject, newName);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logCreate(log, logLevel, commandName, command, false, document, (Object[]) null);
    }
    return command;
  }

  private RenameObjectCommand(ReportDocument document, ReportObject reportObject, String newName) {
    super(document, commandName, reportObject);
    this.newName = newName;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    oldName = getTarget().getName();
  }

  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    ReportObject target = getTarget();
    // The boolean from renameObject decides whether notifyChanged is called; when it returns
    // false, no notice goes out.
    if (getReportDefinition().renameObject(target, newName))
      getReportDefinition().notifyChanged();
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  protected void undo()
    throws CrystalException
  {
    ReportObject target = getTarget();
    // Undo takes the same path, so a restore that renameObject reports as no change sends no
    // notice either.
    if (getReportDefinition().renameObject(target, oldName))
      getReportDefinition().notifyChanged();
  }
}
