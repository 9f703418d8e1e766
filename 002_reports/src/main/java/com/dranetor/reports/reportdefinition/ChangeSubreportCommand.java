/*
 * The subreport behind a subreport object is renamed and its on-demand flag set through an
 * undoable command. create rejects null or empty arguments and any name already held by a
 * different subreport. prepare saves the current name and flag. execute and undo both go through
 * change, which writes the name into the subreport document and into the object's links, sets the
 * flag, then notifies the report definition.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ValidationException;

import org.apache.log4j.Logger;

/**
 * Gives the subreport a subreport object shows a new name and sets whether it is formatted only
 * when asked for (on demand); undo restores the name and the flag.
 */
public class ChangeSubreportCommand extends TargetedCommand
{
  private static String commandName = "ChangeSubreportCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final String subreportName;
  private final boolean onDemand;
  private String oldSubreportName;
  private boolean oldOnDemand;

  /**
   * A null document, object or name is rejected, and so is the name of another subreport of the
   * report.
   */
  public static Command create(ReportDocument document, SubreportObject subreportObject, String subreportName, boolean onDemand)
    throws InvalidArgumentException, ValidationException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "subreportObject=" + subreportObject, "subreportName=" + subreportName, "onDemand=" + onDemand };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || subreportObject == null || subreportName == null || subreportName.length() == 0)
        throw new InvalidArgumentException();
    // The name is looked up from the main document, so it is checked against the subreports of the
    // whole report. A match that is this object's own subreport is allowed, so keeping the same
    // name while only toggling onDemand passes.
    ReportDocument other = document.getMainDocument().findSubDocument(subreportName);
    if (other != null && other != subreportObject.getSubreportDocument())
        throw new ValidationException(ReportDefinitionResources.getFactory(), "ObjectNameIsDuplicate", subreportName);
    return new ChangeSubreportCommand(document, subreportObject, subreportName, onDemand);
  }

  private ChangeSubreportCommand(ReportDocument document, SubreportObject subreportObject, String subreportName, boolean onDemand) {
    super(document, commandName, subreportObject);
    this.subreportName = subreportName;
    this.onDemand = onDemand;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    SubreportObject target = (SubreportObject) getTarget();
    oldSubreportName = target.getSubreportName();
    oldOnDemand = target.isOnDemand();
  }

  protected void execute()
    throws CrystalException
  {
    // Start and end entries bracket the change, so a log with a start entry but no end entry shows
    // change failed.
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    change(subreportName, onDemand);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  protected void undo()
    throws CrystalException
  {
    change(oldSubreportName, oldOnDemand);
  }

  private void change(String name, boolean demand)
  {
    SubreportObject target = (SubreportObject) getTarget();
    // The name is written to both the subreport document and the links, so the two hold the same
    // name after execute and after undo.
    target.getSubreportDocument().setReportName(name);
    target.getSubreportLinks().setSubreportName(name);
    // setOnDemand is only called when the flag actually differs.
    if (target.isOnDemand() != demand)
      target.setOnDemand(demand);
    // The definition is notified on every call, undo included, after both the name and the flag
    // are set.
    getReportDefinition().notifyChanged();
  }
}
