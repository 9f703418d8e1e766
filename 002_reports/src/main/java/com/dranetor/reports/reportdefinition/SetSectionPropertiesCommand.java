/*
 * Builds an undoable command that applies a collection of attributes to one report section. create
 * checks the arguments and the section. prepare stores a snapshot of the section's format
 * properties under the command's name, execute passes the attributes to the model, and undo
 * restores the snapshot and notifies the model. prepare must run before undo, since undo reads the
 * store that prepare creates, and release clears that store.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.Collection;

import org.apache.log4j.Logger;

public class SetSectionPropertiesCommand extends SectionCommand
{
  private static String commandName = "SetSectionPropertiesCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private PropertiesStore sectionFormatter;
  /**
   * The caller's collection, kept as passed; it is read when execute runs, not when the command is
   * created.
   */
  private Collection sectionAttributes = null;

  public static Command create(ReportDocument document, ReportSection section, Collection sectionAttributes)
    throws InvalidArgumentException
  {
    Object[] args;
    if(log.isEnabledFor(logLevel)) {
      args = new Object[] { "section=" + section, "sectionAttributes=" + CommandLogger.describeCollection(sectionAttributes) };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    // Logging comes before validation. A null document, section or collection, or an empty
    // collection, is rejected.
    if (document == null || section == null || sectionAttributes == null || sectionAttributes.size() == 0)
        throw new InvalidArgumentException();
    SetSectionPropertiesCommand command = new SetSectionPropertiesCommand(document, section, sectionAttributes);
    command.initialize();
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logCreate(log, logLevel, commandName, command, false, document, (Object[]) null);
    }
    return command;
  }
  
  private SetSectionPropertiesCommand(ReportDocument document, ReportSection section, Collection sectionAttributes) {
    super(document, commandName, section);
    this.sectionAttributes = sectionAttributes;
  }

  /**
   * The section must belong to the report (its index is found), or the command is an invalid
   * argument.
   */
  void initialize() throws InvalidArgumentException
  {
    if (getSection() == null)
      throw new InvalidArgumentException();
  }
  
  protected void release()
  {
    // The store exists only once prepare has run, hence the null check.
    if (sectionFormatter != null) {
        sectionFormatter.clearStoredProperties();
    }
    super.release();
  }

  public boolean isUndoable() {
    return true;
  }
  
  protected void prepare()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logPrepare(log, logLevel, commandName, this, true, getLogContext());
    }
    ReportSection section = getSection();
    sectionFormatter = new PropertiesStore();
    // The snapshot is taken before execute changes anything and is stored under getName(), so undo
    // can load it back with the same key.
    sectionFormatter.storeProperties(section.getFormatProperties(), getName());
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logPrepare(log, logLevel, commandName, this, false, getLogContext());
    }
  }
  
  protected void execute() 
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    getModel().setSectionAttributes(getSection(), sectionAttributes);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }
  
  protected void undo()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logUndo(log, logLevel, commandName, this, true, getLogContext());
    }
    ReportSection section = getSection();
  
    // Undo replaces the section's whole format with the snapshot instead of reverting individual
    // attributes, then notifies the model of the change.
    SectionProperties props = (SectionProperties) sectionFormatter.loadProperties(getModel(), getName());
    getModel().setSectionFormat(section, props);
    getModel().notifyChanged();
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logUndo(log, logLevel, commandName, this, false, getLogContext());
    }
  }
  
}
