/*
 * The constructor keeps its own SummaryInfo built from the argument, and prepare builds another
 * one from the document's current information. execute and undo both call setSummaryInfo on the
 * report document, with the new and the saved information; unlike the option commands, neither
 * step sends a change notification.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Gives the report new summary information (title, subject, author, keywords, comments); undo
 * gives back the information it had.
 */
public class SetSummaryInfoCommand extends ReportCommand
{
  private static String commandName = "SetSummaryInfoCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final SummaryInfo newInfo;
  private SummaryInfo oldInfo = null;

  /**
   * A null document or summary information is rejected.
   */
  public static Command create(ReportDocument document, SummaryInfo info)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "info=" + info };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || info == null)
        throw new InvalidArgumentException();
    return new SetSummaryInfoCommand(document, info);
  }

  private SetSummaryInfoCommand(ReportDocument document, SummaryInfo info) {
    super(document, commandName);
    // Built from the argument, so the command does not hold the caller's object.
    this.newInfo = new SummaryInfo(info);
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    // Taken at prepare time; undo needs prepare to have run, or it sets null.
    oldInfo = new SummaryInfo(getReportDocument().getSummaryInfo());
  }

  protected void execute()
    throws CrystalException
  {
    getReportDocument().setSummaryInfo(newInfo);
  }

  protected void undo()
    throws CrystalException
  {
    getReportDocument().setSummaryInfo(oldInfo);
  }
}
