/*
 * A picture object's stored image is swapped as an undoable command: create checks the arguments,
 * prepare records the target's current image bytes and scaling, execute installs the new bytes and
 * undo writes both saved values back. prepare has to run before undo, since the saved fields start
 * out null and undo would otherwise write nulls into the picture.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ImageScaling;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Replaces the picture a picture object stores (its original size becomes the new image's); undo
 * puts back the old picture with its size and crop margins.
 */
public class ChangePictureDataCommand extends TargetedCommand
{
  private static String commandName = "ChangePictureDataCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final byte[] pictureData;
  private byte[] oldPictureData = null;
  private ImageScaling oldScaling = null;

  public static Command create(ReportDocument document, PictureObject picture, byte[] pictureData)
    throws InvalidArgumentException
  {
    // Logging happens before the null check, so rejected calls are logged too; the picture data is
    // logged as its byte count rather than its contents.
    if(log.isEnabledFor(logLevel)) {
      Object[] args = new Object[] { "picture=" + picture, "pictureData=" + (pictureData == null ? "null" : pictureData.length + " bytes") };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, document, args);
    }
    if (document == null || picture == null || pictureData == null)
        throw new InvalidArgumentException();
    return new ChangePictureDataCommand(document, picture, pictureData);
  }

  private ChangePictureDataCommand(ReportDocument document, PictureObject picture, byte[] pictureData) {
    super(document, commandName, picture);
    this.pictureData = pictureData;
  }

  public boolean isUndoable() {
    return true;
  }

  protected void prepare()
    throws CrystalException
  {
    validateTarget();
    PictureObject picture = (PictureObject) getTarget();
    // Both the bytes and the scaling are captured here because execute only sets the data, while
    // undo has to put back the size and crop margins as well.
    oldPictureData = picture.getImageData();
    oldScaling = picture.getImageScaling();
  }

  protected void execute()
    throws CrystalException
  {
    ((PictureObject) getTarget()).setImageData(pictureData);
    getReportDefinition().notifyChanged();
  }

  protected void undo()
    throws CrystalException
  {
    PictureObject picture = (PictureObject) getTarget();
    // The data is restored first and the scaling second, so the old scaling is what the picture
    // ends up with.
    picture.setImageData(oldPictureData);
    picture.setImageScaling(oldScaling);
    getReportDefinition().notifyChanged();
  }
}
