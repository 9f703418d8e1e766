package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.enums.GroupCondition;

import org.apache.log4j.Logger;

/*
 * Transacted command to change the group options for a group.
 *
 */
public class ChangeGroupOptionsCommand extends ReportCommand
{
  // log for logging activity related to commands
  private static Logger log;
  private static String commandName = "ChangeGroupOptionsCommand";

  // input (new) data set up by the factory method
  private boolean newKeepTogether;
  private boolean newRepeatHeader;
  private int newGroupIndex;
  private UnsupportedElementBase newOptions;
  //
  // data captured from the model in captureState() so that it is
  // available when the command is reverted
  //
  private int fieldIndex = -1;
  private boolean oldRepeatHeader;
  private boolean oldKeepTogether;
  private int oldGroupIndex;
  private UnsupportedElementBase oldOptions;

  /*
   * Create a ChangeGroupOptionsCommand command
   */
  static public ReportCommand create(
      ReportDocument reportDocument,
      ReportGroupDefinitions groupOptions,
      boolean repeatHeader,
      boolean keepGroupTogether,
      int groupIndex )
      throws InvalidArgumentException
  {
    // The factory logs its raw arguments before any checks, so calls that are then rejected still
    // appear in the command log.
    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      Object[] parameters = { "groupOptions=" + groupOptions,
                              "repeatHeader=" + repeatHeader,
                              "keepGroupTogether=" + keepGroupTogether,
                              "groupIndex=" + groupIndex };
      CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, null, true,
                      reportDocument, parameters);
    }
    
    // A null area pair is rejected here because the constructor turns it into an index in the
    // model.
    if (reportDocument == null || groupOptions == null || groupOptions.getGroupAreaPair() == null)
      throw new InvalidArgumentException();

    // Ensure the group field type is OK.
    if (groupOptions.getConditionField().isStringType())
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupConditionField", groupOptions.getConditionField().getFormulaForm());
    // Make sure the group condition can be applied to the group field value type
    if (!GroupCondition.isApplicable(groupOptions.getGroupCondition(), groupOptions.getConditionField().getFormulaValueType()))
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupCondition", groupOptions.getConditionField().getFormulaForm());

    // The command is built only after every check passes, so a command object never holds options
    // that failed validation.
    ChangeGroupOptionsCommand commandObj = new ChangeGroupOptionsCommand(
      reportDocument,
      groupOptions,
      repeatHeader,
      keepGroupTogether,
      groupIndex) ;

    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, commandObj, false,
                              reportDocument, null);
    }

    return commandObj;
  }

  /*
   * Create a transacted command to change the group options for a group.
   * <P>
   * @param m_reportDocument   document for which change is being done
   * @param groupOptions group options to be set
   * @param newRepeatHeader  new repeat header setting
   * @param newKeepGroupTogether  new keep group together setting
   * @param newGroupIndex  new group index
   * <P>
   */
  private ChangeGroupOptionsCommand(
    ReportDocument m_reportDocument,
    ReportGroupDefinitions groupOptions,
    boolean newRepeatHeader,
    boolean newKeepGroupTogether,
    int newGroupIndex)
  {
    super(m_reportDocument, commandName);
    this.newRepeatHeader = newRepeatHeader;
    this.newKeepTogether = newKeepGroupTogether;
    this.newGroupIndex = newGroupIndex;
    // convert the group options to a GroupOptions
    this.newOptions = new GroupOptions(groupOptions);
    // Rather than a pointer to the area pair, save the index
    this.fieldIndex = getReportModel().indexOfSectionLayout((SectionLayout) groupOptions.getGroupAreaPair());

  }

  /*
   * Take a "snapshot" of the state of the model that needs to be captured before
   * the command is applied.
   * <P>
   */
  protected void captureState() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logCapture(log, ReportCommand.logLevel, commandName, this, true, getDocument());
    }
    // Capture, apply and revert each look the area up again by index. The area must still be at
    // this position, and the cast requires a detail area there.
    SectionLayout.GroupAreaPair area = (SectionLayout.GroupAreaPair) getReportModel().getSectionLayout(fieldIndex);
    // save the old or current state of the model
    oldOptions = new GroupOptions(area.getGroupCondition());
    oldRepeatHeader = area.isRepeatHeader();
    // Keep-together is read from the repeat-footer property, the same property applyNew and
    // applyOld write, so a revert restores exactly what was changed.
    oldKeepTogether = area.isRepeatFooter();
    // The group index is kept as the area's nesting level.
    oldGroupIndex = area.getNestingLevel();
    
    // a writer is created over a scratch stream; neither is kept
    com.dranetor.reports.common.io.MemoryStream streamableForEventNotification = new com.dranetor.reports.common.io.MemoryStream();
    new com.dranetor.reports.common.serialization.StreamRecordWriter(streamableForEventNotification, 1792);
    
    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logCapture(log, ReportCommand.logLevel, commandName, this, false, getDocument());
    }

  }

  /*
   * Apply the new option properties of a group to the specified group.
   * <P>
   *
   * <P>
   * <B>Precondition:</B> The group does exist.
   * <P>
   * <B>Postcondition:</B> The group options for the group have been set.
   *
   */
  protected void applyNew() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logApply(log, ReportCommand.logLevel, commandName, this, true, getDocument());
    }

    ReportDefinition reportModel = getReportModel();

    SectionLayout.GroupAreaPair areaPair = (SectionLayout.GroupAreaPair) reportModel.getSectionLayout(fieldIndex);
    // convert group options to group data
    GroupOptions2 newOptions2 = new GroupOptions2(reportModel);
    // The stored options are loaded into a model-bound GroupOptions2 on every apply, so a redo
    // rebuilds them against the current model.
    newOptions2.load(newOptions);
    areaPair.applyGroupCondition(newOptions2);
    // set the other options
    areaPair.setRepeatHeader(newRepeatHeader);
    areaPair.setRepeatFooter(newKeepTogether);
    areaPair.setNestingLevel(newGroupIndex);
    
    // The group structure is rebuilt before the change event fires, so listeners see the new
    // nesting.
    getReportModel().updateGroupStructure();
    getDocument().onReportChange(com.dranetor.reports.common.ChangeEvent.GROUP_OPTIONS_CHANGED, null);

    getDocument().setDirty(true);

    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logApply(log, ReportCommand.logLevel, commandName, this, false, getDocument());
    }
  }

  /** The state is captured before the change, applied when run, and put back on undo. */
  protected void prepare() throws CrystalException
  {
    captureState();
  }

  protected void execute() throws CrystalException
  {
    applyNew();
  }

  protected void undo() throws CrystalException
  {
    applyOld();
  }

  /*
   * Quick check to see if the transaction is undoable.
   * <P>
   *
   * @return true since this object is undoable.
   */
  public boolean isUndoable()
  {
    // Always undoable. applyOld depends on captureState having filled the old values first.
    return true;
  }

  /*
   * Revert to the state of the model before the apply was successful.
   * <P>
   */
  protected void applyOld() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logRevert(log, ReportCommand.logLevel, commandName, this, true, getDocument());
    }

    ReportDefinition reportModel = getReportModel();

    // Mirrors applyNew step for step with the captured values. The area must still sit at
    // fieldIndex.
    SectionLayout.GroupAreaPair areaPair = (SectionLayout.GroupAreaPair) reportModel.getSectionLayout(fieldIndex);
    GroupOptions2 oldOptions2 = new GroupOptions2(reportModel);
    oldOptions2.load(oldOptions);
    areaPair.applyGroupCondition(oldOptions2);
    // set other ones
    areaPair.setRepeatHeader(oldRepeatHeader);
    areaPair.setRepeatFooter(oldKeepTogether);
    areaPair.setNestingLevel(oldGroupIndex);

    getReportModel().updateGroupStructure();
    getDocument().onReportChange(com.dranetor.reports.common.ChangeEvent.GROUP_OPTIONS_CHANGED, null);

    getDocument().setDirty(true);

    if (log.isEnabledFor(ReportCommand.logLevel))
    {
      CommandLogger.logRevert(log, ReportCommand.logLevel, commandName, this, false, getDocument());
    }
  }

  /**
   * This block follows the commandName initializer, so the name is set when the logger is built.
   * log stays null until this block runs.
   */
  static
  {
    log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  }
}
