package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidCommandException;
import com.dranetor.reports.common.ReportInspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DeleteSectionCommand extends ReportCommand
{
  /**
   * This is a command to delete a section.
   * First, objects of certain kinds are moved out of the section by a
   * nested command.
   * Second, linked objects in other sections that refer to the section
   * to be deleted are relinked to a preceding section.
   *
   * Third, delete the section.
   */
  private static String commandName = "DeleteSectionCommand";
  private static Logger log = Logger.getLogger(
    "com.dranetor.reports.reportdefinition.ReportCommand." + commandName
    );

  /**
   * Index of the section's area, taken at construction. getSection uses it to find the area again
   * during undo.
   */
  int sectionIndex; // section index
  GroupName sectionCode; // section code, used as key to look up the section
  /**
   * Chooses which area format undo passes to ReportSection.load.
   */
  boolean isEmptyAllowed; // used to build object
  MoveMap moveMap;
  SectionAttributes sectionAttributes;

  /**
   * Serialized copy of the section written by perform and read back by undo.
   */
  private InputStream serializedStream = null;

  /**
   * command to undo/redo the movement of objects out of the section
   */
  private ReportCommand formatCommand;
  private List childCommands;
  private boolean forceDelete = false;

  /**
   * Creates a command that deletes a section.
   * @param    rd the ReportDocument containing the section
   * @param    name the code of the section to be deleted
   * @return   the command
   */
  public static com.dranetor.reports.reportdefinition.Command createCommand(ReportDocument rd,
    GroupName name) throws InvalidCommandException
  {
    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      Object[] args = {"sectionCode=" + name};
      CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, rd, args);
    }

    if (rd == null)
    {
      throw new InvalidCommandException();
    }

    DeleteSectionCommand command = new DeleteSectionCommand(rd, name);
    command.checkDeletable();
    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, command, false, rd, null);
    }
    return command;
  }


  /**
   * Creates a command that deletes the section of the given code.
   */
  public static com.dranetor.reports.reportdefinition.Command createCommand(ReportDocument rd,
    SectionCode code) throws InvalidCommandException
  {
    return createCommand(rd, new GroupName(code));
  }

  /**
   * Constructor.
   * @param rd the ReportDocument containing the section
   * @param name the code of the section to delete
   */
  private DeleteSectionCommand(ReportDocument rd, GroupName name)
  {
    super(rd, commandName);

    ReportSection so;
    so = rd.getReportDefinition().findSection(name);
    sectionIndex = so == null ? 0 : rd.getReportDefinition().indexOfArea(so);

    this.sectionCode = name;
    this.isEmptyAllowed = so != null && so.isEmptyAllowed();
    this.childCommands = new ArrayList();
  }

  /**
   * When set, perform also deletes a section that is the only one of its owner.
   */
  void setForceDelete(boolean newSetting)
  {
    forceDelete = newSetting;
  }


  /**
   * Checks only that the section exists; the only-section rule is enforced in perform.
   */
  public void checkDeletable() throws InvalidCommandException
  {
    ReportDefinition rd = this.getReportDefinition();
    ReportSection so = rd.findSection(this.sectionCode);
    if(so == null)
      throw new InvalidCommandException(
        ReportDefinitionResources.getFactory(),
        "SectionCannotBeDeleted",
        this.sectionCode.toString());
  }

  /**
   * perform these tasks to delete a section
   */
  protected void perform() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logPerform(log, ReportCommand.LOG_LEVEL,
                        commandName, this, true, this.getDocument());
    }

    ReportSection so;
    so = getDocument().getReportDefinition().findSection(sectionCode);
    // Fails when the section is gone, or when it is its owner's only section and forceDelete is
    // not set.
    if(so == null)
    {
      String[] args = { sectionCode.toString() };
      throw new InvalidSectionException(
        ReportDefinitionResources.getFactory(),
        "SectionCannotBeDeleted",
        args);
    }
    else if ((so.getOwner().getSectionCount() == 1) && (!forceDelete))
    {
      String[] args = { so.getName() };
      throw new InvalidSectionException(
        ReportDefinitionResources.getFactory(),
        "SectionCannotBeDeleted",
        args);
    }

    java.util.List objectsToMove =
      new java.util.ArrayList();
    // Chart, map and OLAP objects are moved out by a nested command before the section is saved.
    // Undo returns them through formatCommand.
    for( int moveIter = 0; moveIter < so.getObjectCount(); moveIter++ )
    {
      ReportObject reportObj1 = so.getObjectAt( moveIter );
      if( reportObj1.isChartObject()
         || reportObj1.isMapObject()
         || reportObj1.isOlapObject() )
      {
        objectsToMove.add( reportObj1 );
      }
    }
    if( objectsToMove.size() > 0 )
    {
      formatCommand = MoveObjectsCommand.create( getDocument(),
          objectsToMove );
      formatCommand.prepare();
      formatCommand.perform();
    }

    // Save the section so that undo can restore it.
    com.dranetor.reports.common.io.MemoryStream poo = new com.dranetor.reports.common.io.MemoryStream();
    com.dranetor.reports.common.serialization.ObjectWriter srw =
      new com.dranetor.reports.common.serialization.StreamRecordWriter(poo, 1792);

    // A write failure raises ReportModificationException before any relinking or removal takes
    // place.
    try
    {
      so.save(srw);
      this.serializedStream = poo.toInputStream();
    }
    catch (IOException ioe)
    {
      String[] args = { this.getName(), // command name
                      so.getName() }; // Section name
      throw new ReportModificationException(
          ReportDefinitionResources.getFactory(),
          "ReportModificationError2", args);
    }
    finally
    {
      if (srw != null)
      {
        srw.close();
      }
      try
      {
        if (poo != null)
        {
          poo.close();
        }
      }
      catch (IOException ioe)
      {
        String[] args = { this.getName(), // command name
                          so.getName() }; // Section name
        throw new ReportModificationException(
            ReportDefinitionResources.getFactory(),
            "ReportModificationError2", args);
      }
    }

    // collect moves, if any
    ReportDefinition rd = this.getReportDefinition();
    int count = so.getObjectCount(); // number of objects in source section

    // One entry per linked object, in object order, holding the index of the section it links to.
    // Undo reads it back in the same order.
    this.moveMap = new MoveMap();
    childCommands.clear();
    // note the linked sections of the linked objects in the source section
    for (int i = 0; i < count; ++i)
    {
      ReportObject ao = so.getObjectAt(i);
      if (ao.isLinked())
      {
        int oldIndex = getSectionIndex(
              ((LinkedObject)ao).getLinkedSection());

        BookmarkReference bookmark = new BookmarkReference();
        bookmark.sectionIndex = oldIndex;
        moveMap.add(bookmark);
      }
    }

    // re-link all objects linked to the section being deleted
    for (LinkedObject linkedObject : (Iterable<LinkedObject>) rd.getLinkedObjects(so))
    {
      final ReportSection ownerSection = linkedObject.getOwnerSection();
      int startIndex = this.getSectionIndex(ownerSection);
      // The search starts at the section just before the one being deleted.
      int lastIndex = this.getSectionIndex(so) - 1;
      final com.dranetor.reports.common.ObjectLocation destOld = linkedObject.getLocation();
      final com.dranetor.reports.common.ObjectLocation linkLocation = linkedObject.getLinkLocation();
      // find the nearest preceding section that is not hidden.
      ReportSection targetSection = null;
      // Stops at the first section that is not hidden. If every earlier section is hidden, targetSection
      // ends null.
      for ( ; lastIndex >= 0; --lastIndex)
      {
        targetSection = rd.getSectionAt(lastIndex);
        if (targetSection.isHidden())
        {
          targetSection = null;
        }
        else
        {
          break;
        }
      }

      // A move command is used only when the object's own section lies before the found section.
      // Otherwise the object is relinked in place.
      if (startIndex < lastIndex && targetSection != null)
      {
        // construct the new location in the found section
        final com.dranetor.reports.common.ObjectLocation newChron =
            new com.dranetor.reports.common.ObjectLocation(linkLocation.position, targetSection.getSectionNumber());
        final ReportCommand command = MoveLinkedObjectCommand.create(
          getDocument(), linkedObject, ownerSection, destOld, targetSection, newChron);

        // Moves are only prepared here and are all performed after the loop. Keeping them in
        // childCommands lets undo reverse each one.
        command.prepare();

        childCommands.add(command);
      }
      else if(linkedObject.isLinked()) // otherwise link it directly to the found section, if any
      {
        linkedObject.linkTo(targetSection);
      }
    }

    for (ReportCommand command : (List<ReportCommand>) childCommands)
    {
      command.perform();
    }


    // The section is removed only after every dependent object has been relinked.
    rd.removeSection(so, true);

    // Clearing the selection and the inspector target keeps them from referring to the removed
    // section.
    getDocument().getSelection().clear();
    ReportInspector insp = getDocument().getInspector();
    if( insp != null )
    {
      insp.setTarget(null);
    }


    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logPerform(log, ReportCommand.LOG_LEVEL,
                        commandName, this, false, this.getDocument());
    }
  }



  /**
   * undo delete section. this takes the section as saved by perform and
   * re-creates it in the report definition.
   */
  protected void undo() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL,
                      commandName, this, true, this.getDocument());
    }

    ReportDefinition rd = this.getReportDefinition();
    ReportSection so = this.getSection();
    // Loads with the area format that matches the empty-allowed flag captured at construction.
    ReportSection newSO = ReportSection.load(
        new com.dranetor.reports.common.serialization.StreamRecordReader(this.serializedStream, 1792),
        this.getReportDefinition(),
        this.isEmptyAllowed ? so.getEmptyAllowedFormat() : so.getDefaultFormat());
    // The section is reinserted first so the child undos and the relinking below can reach it. The
    // format command is undone after them, and finishLoading runs last.
    rd.insertSection(newSO);

    for (ReportCommand command : (List<ReportCommand>) childCommands)
    {
      command.undo();
    }

    int linkIndex = 0;
    for( int i=0; i<newSO.getObjectCount(); i++ )
    {
      ReportObject ao = newSO.getObjectAt( i );
      if ( ao.isLinked() )
      {
        // Relinks each linked object to the section index perform recorded for it.
        ReportSection ls = rd.getSectionAt( moveMap.getEntry( linkIndex++ ).getSectionIndex() );
        ((LinkedObject)ao).linkTo(ls);
      }
    }

    if( formatCommand != null )
    {
      formatCommand.undo();
    }

    newSO.finishLoading();

    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL,
                      commandName, this, false, getDocument());
    }
  }

  /**
   * redo delete section.
   */
  protected void redo() throws CrystalException
  {
    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL,
                      commandName, this, true, this.getDocument());
    }

    if( formatCommand != null )
    {
      formatCommand.redo();
    }

    // perform saves the section again and rebuilds moveMap from the current state.
    perform();

    if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL,
                      commandName, this, false, this.getDocument());
    }
  }

  /**
   * @return the area the deleted section belonged to
   */
  protected ReportSection getSection()
  {
    ReportDefinition rd = this.getReportDefinition();
    return rd.getAreaAt(this.sectionIndex);
  }

  public boolean isUndoable()  { return true; }

}
