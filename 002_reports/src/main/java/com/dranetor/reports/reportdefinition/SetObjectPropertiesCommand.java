package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Applies a collection of property items (object, border, font, subreport and field format
 * properties, each item going to the property set that knows its name) to a report object.
 * Prepare keeps a copy of each of the object's property sets, and undo puts them back.
 */
public class SetObjectPropertiesCommand extends TargetedCommand
{
  private static String commandName = "SetObjectPropertiesCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private Collection objectAttributes = null;
  private final boolean undoable;
  private List savedProperties = null;

  /**
   * A null or empty attribute collection is rejected, along with a null document or object.
   */
  public static Command create(ReportDocument document, ReportObject reportObject, Collection objectAttributes, boolean isUndoable)
    throws InvalidArgumentException
  {
    Object[] args;
    if(log.isEnabledFor(logLevel)) {
      args = new Object[] { "reportObject=" + reportObject, "objectAttributes=" + CommandLogger.describeCollection(objectAttributes) };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || reportObject == null || objectAttributes == null || objectAttributes.size() == 0)
        throw new InvalidArgumentException();
    SetObjectPropertiesCommand command = new SetObjectPropertiesCommand(document, reportObject, objectAttributes, isUndoable);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logCreate(log, logLevel, commandName, command, false, document, (Object[]) null);
    }
    return command;
  }

  private SetObjectPropertiesCommand(ReportDocument document, ReportObject reportObject, Collection objectAttributes, boolean isUndoable) {
    super(document, commandName, reportObject);
    this.objectAttributes = objectAttributes;
    this.undoable = isUndoable;
  }

  public boolean isUndoable() {
    return undoable;
  }

  /**
   * Copies the object's current property sets; undo can only restore what was captured here.
   */
  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    ReportObject target = getTarget();
    savedProperties = new ArrayList();
    saveCopy(target.getObjectProperties());
    saveCopy(target.getBorderProperties());
    if (target.isFieldObject() || target.isSubreport())
      saveCopy(target.getFontProperties());
    if (target.isSubreport())
      saveCopy(((SubreportObject) target).getSubreportProperties());
    if (target.isFieldObject())
      saveCopy(((FieldObject) target).getFieldFormat());
  }

  private void saveCopy(FormatProperties properties)
  {
    if (properties != null)
      savedProperties.add(properties.copy());
  }

  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, true, getLogContext());
    }
    getReportDefinition().applyProperties(getTarget(), objectAttributes);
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
    ReportObject target = getTarget();
    for (Iterator it = savedProperties.iterator(); it.hasNext();)
      getReportDefinition().applyPropertySet(target, (FormatProperties) it.next());
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logUndo(log, logLevel, commandName, this, false, getLogContext());
    }
  }
}
