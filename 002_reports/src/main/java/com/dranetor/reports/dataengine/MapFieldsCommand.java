/*
 * Applies a field mapping spec to the data interface of this command's report definition,
 * refreshes that definition's view, and then runs a query command on the parent document. The spec
 * is held from creation until execute runs, in that order.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec;

/**
 * Command to map fields in a database
 */
public class MapFieldsCommand extends ReportCommand
{
  private MappingSpec dataSourceCommand;
  private static final String COMMAND_NAME = "MapFieldsCommand";

  public static Command create(ReportDocument rdoc, MappingSpec dsc)
  {
    return new MapFieldsCommand(rdoc, dsc);
  }

  private MapFieldsCommand(ReportDocument rdoc, MappingSpec dsc)
  {
    super(rdoc, COMMAND_NAME);
    // The spec is only stored here; nothing is mapped until execute runs.
    this.dataSourceCommand = dsc;
  }

  /**
   * Executes the command
   */
  protected void execute()
    throws CrystalException
  {
    ReportDefinitionView def = this.getDefinition();
    DataInterface di =  def.getDataInterface();
    di.applyMapping(this.dataSourceCommand);

    // The refresh comes after applyMapping, so the view reflects the remapped fields.
    def.refreshView();

    // execute a follow-up command on the parent report.
    ReportDocument rootReport = this.getReportDocument().getParentDocument();
    // The query runs on the parent document, not on this command's own document.
    rootReport.execute(QueryCommand.create(rootReport, true));
  }

}
