/*
 * create logs the request, rejects null input and builds the command. prepare validates the target
 * and reads its current ImageScaling; execute sets the new one and undo sets the one read back,
 * each followed by a change notification. undo depends on prepare having run, because only prepare
 * fills in the old value.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ImageScaling;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Sets the crop margins and the original image size of a picture object; undo restores the ones
 * it had.
 */
public class SetPictureCroppingCommand extends TargetedCommand
{
  private static String commandName = "SetPictureCroppingCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final ImageScaling cropping;
  /**
   * Holds the object that getImageScaling returned in prepare; no copy is made here. It stays null
   * until prepare runs.
   */
  private ImageScaling oldCropping = null;

  public static Command create(ReportDocument document, PictureObject picture, ImageScaling cropping)
    throws InvalidArgumentException
  {
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "picture=" + picture, "cropping=" + cropping };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || picture == null || cropping == null)
        throw new InvalidArgumentException();
    return new SetPictureCroppingCommand(document, picture, cropping);
  }

  private SetPictureCroppingCommand(ReportDocument document, PictureObject picture, ImageScaling cropping) {
    super(document, commandName, picture);
    this.cropping = cropping;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    oldCropping = ((PictureObject) getTarget()).getImageScaling();
  }

  protected void execute()
    throws CrystalException
  {
    ((PictureObject) getTarget()).setImageScaling(cropping);
    // The notification comes after the picture is changed, so listeners read the new cropping.
    getReportDefinition().notifyChanged();
  }

  protected void undo()
    throws CrystalException
  {
    ((PictureObject) getTarget()).setImageScaling(oldCropping);
    // Same order as in execute, so listeners read the restored cropping.
    getReportDefinition().notifyChanged();
  }
}
