/*
 * The command acts on the whole report definition, not on a single object. The constructor keeps
 * its own ReportOptions built from the argument. prepare builds another ReportOptions from the
 * definition's current state. execute and undo both go through applyReportOptions, with the new
 * and the saved options.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Gives the report the options of a ReportOptions copy (null handling, query, verification,
 * drill-down headers, saved data); undo gives back the options it had.
 */
public class SetReportOptionsCommand extends ReportCommand
{
  private static String commandName = "SetReportOptionsCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final ReportOptions newOptions;
  private ReportOptions oldOptions = null;

  /**
   * A null document or options are rejected.
   */
  public static Command create(ReportDocument document, ReportOptions options)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "options=" + options };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || options == null)
        throw new InvalidArgumentException();
    return new SetReportOptionsCommand(document, options);
  }

  private SetReportOptionsCommand(ReportDocument document, ReportOptions options) {
    super(document, commandName);
    // A separate ReportOptions is built from the argument, so the command does not hold the
    // caller's object.
    this.newOptions = new ReportOptions(options);
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    // The options are read when the command is prepared; that is the state undo returns to, so
    // prepare must run before undo.
    oldOptions = new ReportOptions(getReportDefinition());
  }

  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    getReportDefinition().applyReportOptions(newOptions);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  protected void undo()
    throws CrystalException
  {
    // oldOptions is null unless prepare ran.
    getReportDefinition().applyReportOptions(oldOptions);
  }
}
