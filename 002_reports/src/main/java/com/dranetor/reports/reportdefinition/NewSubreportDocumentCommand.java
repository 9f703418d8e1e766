package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Makes a new, empty subreport document of the main document with the name given. The document is
 * not attached yet: inserting a subreport object for it (InsertSubreportObjectCommand) attaches
 * it, and undoing that insert detaches it again.
 */
public class NewSubreportDocumentCommand extends ReportCommand
{
  private static String commandName = "NewSubreportDocumentCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final String subreportName;
  private ReportDocument subreportDocument = null;

  /**
   * A null document, a null or empty name, or the name of a subreport the report has is rejected.
   */
  public static Command create(ReportDocument document, String subreportName)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "subreportName=" + subreportName };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || subreportName == null || subreportName.length() == 0
        || document.getMainDocument().findSubDocument(subreportName) != null)
        throw new InvalidArgumentException();
    return new NewSubreportDocumentCommand(document.getMainDocument(), subreportName);
  }

  private NewSubreportDocumentCommand(ReportDocument document, String subreportName) {
    super(document, commandName);
    this.subreportName = subreportName;
  }

  /** The new subreport document; null until the command has run. */
  public ReportDocument getSubreportDocument() {
    return subreportDocument;
  }

  /**
   * The document's key is the next free one, so that it is the place the document takes among the
   * subreports once attached.
   */
  protected void execute()
    throws CrystalException
  {
    ReportDocument main = getReportDocument();
    int key = main.getSubDocumentCount();
    while (main.findChild(key) != null)
      key++;
    subreportDocument = (ReportDocument) main.createSubDocument(key);
    subreportDocument.setReportName(subreportName);
  }
}
