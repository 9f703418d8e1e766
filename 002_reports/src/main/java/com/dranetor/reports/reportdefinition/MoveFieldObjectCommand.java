package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonUtil.Assert;

/**
 * Extends MoveObjectCommand.  Contains handling for
 * FieldObject references to Summary Fields and GroupName Fields.
 */
class MoveFieldObjectCommand extends MoveObjectCommand
{
  private ReportCommand summaryMoveCommand;  // For undo, redo
  private ReportCommand groupNameMoveCommand;  // For undo, redo
  private boolean targetChanged = false;  // is the target changing SectionLayout

  /**
   * Create a MoveFieldObjectCommand command.
   */
  static public MoveObjectCommand create(ReportDocument reportDocument, FieldObject targetObject, ReportSection targetSection, com.dranetor.reports.common.BorderDefaults borderDefaults )
    throws com.dranetor.reports.common.ReportException
  {
    if (reportDocument == null || targetObject == null || targetSection == null || borderDefaults == null)
      throw new InvalidArgumentException();

    MoveObjectCommand cmd = new MoveFieldObjectCommand(reportDocument, targetObject, targetSection, borderDefaults);

    // Validation runs in the factory, so an invalid target fails here rather than on apply.
    cmd.validateTarget();
    return cmd;
  }

  /**
   * Constructor.
   *
   * @param reportDocument the report in which the change takes place
   * @param targetObject  object being modified
   * @param section       section to put the object in
   * @param borderDefaults - the border style defaults to apply to the object
   *
   */
  private MoveFieldObjectCommand(ReportDocument reportDocument,
                                 FieldObject targetObject,
                                 ReportSection section,
                                 com.dranetor.reports.common.BorderDefaults borderDefaults)
  {
    super("MoveFieldObjectCommand", reportDocument, targetObject, section, borderDefaults);
    this.summaryMoveCommand = null;
    this.groupNameMoveCommand = null;
  }

  /**
   * Validations for the pasting of the FieldObject.
   *
   * @see       MoveObjectCommand#validateTarget()
   * @exception InvalidArgumentException if the target is incorrect type or in wrong section
   */
  public void validateTarget() throws com.dranetor.reports.common.ReportException
  {

    // Validate the report object first
    super.validateTarget();
    
    FieldObject fo = (FieldObject)this.getTarget();

    // Now validate based on the attached field
    FieldDefinition2 fd = fo.getFieldDefinition();
    // sectionIndex identifies the destination, and sectionAt resolves it on each call.
    ReportSection dest = this.sectionAt(this.sectionIndex);
    if (fd != null)
    {
      if (fd.isSummaryField())
      {
        // Summary fields are not allowed in this section
        if (dest.disallowsSummaryFields())
        {
          throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                      "InvalidTargetAreaForSummaryField");
        }
      }
      else if (fd.isGroupNameField())
      {
        // Group name fields may only go into a section layout detail
        //  or stay within their current area
        if (!(dest.getAreaPair() instanceof SectionLayout.GroupAreaPair) &&
          (dest.getAreaPair() != fo.getSection().getAreaPair()))
        {
          throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                      "InvalidTargetAreaForGroupNameField");
        }
      }
    }
  }

  /**
   * Capture the state before the move.
   * <P>
   * Prepares a nested command when a percentage summary or a group name
   * field moves to another area.
   *
   * @exception CrystalException if an error occurs
   */
  protected void prepare() throws CrystalException
  {
    super.prepare();

    FieldObject fo = (FieldObject)this.getTarget();
    FieldDefinition2 fd = fo.getFieldDefinition();
    ReportSection dest = this.sectionAt(this.sectionIndex);

    if (fd != null)
    {
      if (fd.isSummaryField())
      {
        // This compares area identity. A move within the same area never creates a nested command.
        this.targetChanged = (dest.getArea() != fo.getSection().getArea());
        // Summary field definitions are expected to be SubreportLink here, and the cast below
        // relies on it.
        Assert.check(fd instanceof SummaryField2);
        SummaryField2 sd = (SummaryField2) fd;
        // A percentage summary moved to another area needs its own move command
        if (this.targetChanged && sd.isPercentage())
        {
          int level = dest.getArea().getGroupLevel();
          this.summaryMoveCommand = MovePercentageSummaryCommand.create(
            this.getDocument(),
            fo,
            level);
          // The nested command captures right away, before the outer move changes anything, so its
          // snapshot is the pre-move state.
          this.summaryMoveCommand.prepare();
        }
      }
      else if (fd.isGroupNameField())
      {
        SectionLayout h = dest.getAreaPair();
        this.targetChanged = (fo.getSection().getAreaPair() != h);
        Assert.check(fd instanceof GroupNameField2);
        if (this.targetChanged)
        {
          int level = h.getGroupLevel();
          this.groupNameMoveCommand =
          MoveGroupNameCommand.create(
            this.getDocument(), fo, level);
          this.groupNameMoveCommand.prepare();
        }
      }
    }
  }

  /**
   * Apply the move, together with any nested command.
   *
   * @exception CrystalException if an error occurs
   */
  protected void apply() throws CrystalException
  {
    // At most one nested command is set, because a field is either a summary or a group name. The
    // nested command is applied before the base move.
    if (this.summaryMoveCommand != null)
    {
      this.summaryMoveCommand.execute();
    }
    else if (this.groupNameMoveCommand != null)
    {
      this.groupNameMoveCommand.execute();
    }
    super.apply();
    // The group structure is rebuilt only when the field left its area.
    if (this.targetChanged)
    {
      this.getReportModel().updateGroupStructure();
    }
  }

  /**
   * Undo what has been done by <CODE>applyNew()</CODE>, together with
   * any nested command.
   */
  protected void undo() throws CrystalException
  {
    // This reverses applyNew: the base move is undone first, then the nested command.
    super.undo();

    if (this.summaryMoveCommand != null)
    {
      this.summaryMoveCommand.undo();
    }
    else if (this.groupNameMoveCommand != null)
    {
      this.groupNameMoveCommand.undo();
    }
    if (this.targetChanged)
    {
      this.getReportModel().updateGroupStructure();
    }
  }

  /**
   * Release the nested command, then the target
   */
  protected void clearTarget()
  {
    // The nested command is released and nulled before the base target is cleared.
    if (this.summaryMoveCommand != null)
    {
      this.summaryMoveCommand.clearTarget();
      this.summaryMoveCommand = null;
    }
    else if (this.groupNameMoveCommand != null)
    {
      this.groupNameMoveCommand.clearTarget();
      this.groupNameMoveCommand = null;
    }
    super.clearTarget();
  }
}
